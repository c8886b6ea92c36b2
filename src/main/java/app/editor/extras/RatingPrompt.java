/*
 * Shows a rating dialog whose display depends on counters kept in the "Rating" preferences file.
 * Each showAfter call counts one access and shows the dialog once the count reaches both the given
 * threshold and the stored wait time, unless the prompt has been disabled. The OK button opens the
 * store when the rating is at least upperBound and then disables the prompt. The cancel button
 * resets the access count and updates the wait time, and in force mode moving the rating bar to
 * upperBound or above opens the store at once.
 */
package app.editor.extras;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.dravevex.sticky.R;

import app.resources.ids.ResourceIds;

public final class RatingPrompt {

    public final SharedPreferences sharedPrefs;

    /**
     * Replaced on every call to build, and null until the first one.
     */
    public AlertDialog alertDialog;

    public final Context context;
    public final String from;

    /**
     * Compared against the float rating, so with the default 4 a rating of 4.0 passes and 3.5 does
     * not.
     */
    public int upperBound;
    public boolean isForceMode;

    public static final String SP_DISABLED = "disabled";
    public static final String SP_NOT_NOW_COUNT = "nowNowCount";
    public static final String SP_WAIT_TIME = "waitTime";

    public static final Companion Companion = new Companion();

    /**
     * Once this flag is set, show never displays the dialog again; nothing in this class clears
     * it.
     */
    private final void disable() {

        sharedPrefs
                .edit()
                .putBoolean(SP_DISABLED, true)
                .apply();
    }

    // Opens the store app, falling back to the store web page.
    private final void openMarket() {

        final String packageName = context.getPackageName();

        // If no app handles the market scheme, startActivity throws and the catch opens the https
        // store page instead.
        try {
            final Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)
            );
            context.startActivity(intent);
        } catch (final Exception e) {
            final Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            );
            context.startActivity(intent);
        }

    }

    // After more than four dismissals the prompt waits for ten accesses before showing again.
    private final void setWaitTime() {

        final SharedPreferences.Editor editor = sharedPrefs.edit();

        // The count is read before it is incremented: the first four dismissals read 0 to 3 and
        // set the wait time to 0, and the fifth reads 4 and takes the branch below.
        final int callCount = sharedPrefs.getInt(SP_NOT_NOW_COUNT, 0);

        editor.putInt(SP_NOT_NOW_COUNT, callCount + 1).apply();

        if (callCount > 3) {
            // Overwrites the count just stored, so the sequence of dismissals starts again from
            // zero.
            editor.putInt(SP_NOT_NOW_COUNT, 0).apply();
            // showAfter compares this value with the access count, which cancel resets to 0, so
            // the dialog then needs at least ten accesses.
            editor.putInt(SP_WAIT_TIME, 10);
        } else editor.putInt(SP_WAIT_TIME, 0);

        editor.apply();
    }

    private void build() {
        final View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.layout_dialog_rating, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);

        builder.setView(dialogView);
        // Not cancelable, so it is closed only by the two buttons or by the force-mode rating
        // path.
        builder.setCancelable(false);
        alertDialog = builder.create();

        RatingBar ratingBar = dialogView.findViewById(ResourceIds.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public final void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // This path opens the store without calling disable, so the prompt can still
                // appear again later.
                if (isForceMode && rating >= (float) upperBound) {
                    openMarket();
                    AppCompatDialog dialog = alertDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
        dialogView.findViewById(ResourceIds.dialog_cancel_btn)
               .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Resets the access count, so showAfter starts counting from zero again.
                sharedPrefs.edit().putInt(SP_NUM_OF_ACCESS, 0).apply();
                setWaitTime();
                AppCompatDialog dialog = alertDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialogView.findViewById(ResourceIds.dialog_ok_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Reads the rating at the moment of the click, so only the final position
                        // of the bar counts.
                        RatingBar currentRatingBar = dialogView.findViewById(ResourceIds.ratingBar);
                        if (currentRatingBar.getRating() >= (float) upperBound) {
                            openMarket();
                        }

                        // Runs whatever the rating was, so pressing OK stops the prompt for good.
                        disable();
                        AppCompatDialog dialog = alertDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    public static final String SP_NUM_OF_ACCESS = "numOfAccess";

    /**
     * Rebuilds the dialog with new listeners before showing it, replacing the one that showAfter
     * built.
     */
    private final void show() {

        final boolean disabled
                = sharedPrefs.getBoolean(SP_DISABLED, false);

        if (!disabled) {
            build();

            final Dialog dialog = alertDialog;

            if (dialog != null) {
                dialog.show();
            }
        }

    }

    public final boolean isShowing() {
        final Dialog dialog = alertDialog;
        return dialog != null && dialog.isShowing();
    }

    public final RatingPrompt setForceMode(final boolean isForceMode) {
        this.isForceMode = isForceMode;
        return this;
    }

    public final RatingPrompt setUpperBound(final int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public final void showAfter(final int times) {
        build();
        final SharedPreferences.Editor editor = sharedPrefs.edit();

        final int numOfAccess = sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0);
        final int waitTime = sharedPrefs.getInt(SP_WAIT_TIME, 0);

        // With times 3 and wait time 0, the first two calls only count and the third shows the
        // dialog, as does every later call until it is disabled or cancelled.
        final int finalNumOfAccess = numOfAccess + 1;

        editor.putInt(SP_NUM_OF_ACCESS, finalNumOfAccess).apply();

        if (finalNumOfAccess >= times && finalNumOfAccess >= waitTime) {
            show();
        }
    }

    public RatingPrompt(Context context, String from) {
        super();
        this.context = context;
        this.from = from;
        this.sharedPrefs = context.getSharedPreferences("Rating", Context.MODE_PRIVATE);
        // Default threshold for the rating checks; setUpperBound overrides it.
        this.upperBound = 4;
    }

    public static final class Companion {

        public Companion() {
        }
    }
}
