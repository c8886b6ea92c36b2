/*
 * Binds a paged list of UserModel rows to grid cells. PagedListAdapter asks UserDiffCallback
 * whether two items are the same user (by auth id) and whether they changed (by equals).
 * onCreateViewHolder inflates a cell and looks up its three views once. onBindViewHolder hands
 * each loaded item and the shared listener to UserViewHolder.bind, which sets the name, starts the
 * Picasso load and installs a click handler that passes that item to the listener.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ids.ResourceIds;

import com.dravevex.sticky.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Objects;

import search.model.UserModel;

/**
 * Paged grid of users found by the user search, diffed by auth id; a click on a user's row reports
 * that user to the listener.
 */
public final class PagedUserGridAdapter extends PagedListAdapter<UserModel, PagedUserGridAdapter.UserViewHolder> {

    /**
     * One stateless instance is shared by every adapter and handed to the superclass, which diffs
     * successive paged lists with it.
     */
    public static final UserDiffCallback DIFF_CALLBACK = new UserDiffCallback();

    public final UserSelectionListener listener;

    public interface UserSelectionListener {
        void onUserSelected(UserModel user);
    }

    public static final class UserDiffCallback extends DiffUtil.ItemCallback<UserModel> {
        @Override
        public boolean areContentsTheSame(UserModel oldItem, UserModel newItem) {
            // Full equality of the models: if two items share an auth id but differ here, the row
            // is rebound; if they are equal, the row is left as it is.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(UserModel oldItem, UserModel newItem) {
            // Identity rests on the auth id alone, so a user whose name or picture changed keeps
            // the same row and is only rebound.
            return Objects.equals(oldItem.getAuthId(), newItem.getAuthId());
        }
    }

    public static final class UserViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView image;

        public final ConstraintLayout item;

        public final AppCompatTextView name;

        public UserViewHolder(View view) {
            super(view);
            this.item = view.findViewById(ResourceIds.user_item);
            this.image = view.findViewById(ResourceIds.user_image);
            this.name = view.findViewById(ResourceIds.user_name);
        }

        public final void bind(final UserModel user, final UserSelectionListener listener) {
            this.name.setText(user.getName());
            // A user without a picture shows the placeholder (Picasso refuses an empty path).
            String profileImage = user.getProfileImage();
            RequestCreator request = Picasso.get().load(profileImage == null || profileImage.isEmpty() ? null : profileImage);
            request.placeholder(R.drawable.ic_loading_animated);
            request.into(this.image, null);
            // Each bind installs a new listener, replacing the one left by the cell's previous
            // user, so a recycled cell reports the user it now shows.
            this.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    listener.onUserSelected(user);
                }
            });
        }
    }

    public PagedUserGridAdapter(UserSelectionListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserModel item = getItem(position);
        // getItem gives null for a position whose page has not loaded yet, and such a cell is not
        // bound.
        if (item != null) {
            holder.bind(item, this.listener);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item, parent, false);
        return new UserViewHolder(view);
    }
}
