/*
 * Relays a click on a paged pack card to PackListener.onPackSelected with the pack captured at
 * bind; the clicked view itself is ignored.
 */
package app.ui.adapter2;

import android.view.View;

import app.api.model.PackApi;

public final class PackListClickListener implements View.OnClickListener {

    public final PackAdapter.PackListener packListener;

    public final PackApi pack;

    public PackListClickListener(PackAdapter.PackListener packListener, PackApi pack) {
        this.packListener = packListener;
        this.pack = pack;
    }

    @Override
    public final void onClick(View view) {
        this.packListener.onPackSelected(this.pack);
    }
}
