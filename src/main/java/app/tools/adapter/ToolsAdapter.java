/*
 * Binds a list of tools to RecyclerView rows, each showing the tool's icon and label, and reports
 * taps to a ToolSelectionListener. In editing mode the adapter also keeps one selected tool,
 * defaulting to the first, and paints it in the primary colour while the other rows stay gray.
 * Outside editing mode every row is gray, and taps only notify the listener.
 */
package app.tools.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ids.ResourceIds;
import app.editor.model.Tool;
import com.dravevex.sticky.R;

import java.util.List;
import java.util.Objects;

import androidx.core.content.ContextCompat;

public final class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {
    /**
     * Null until the first bind in editing mode, and set on each tap while editing; rows are
     * matched against it by text, not by identity.
     */
    public Tool selectedTool;
    public final List<Tool> tools;
    public final ToolSelectionListener listener;
    public final boolean isEditing;

    public ToolsAdapter(List<Tool> tools, ToolSelectionListener listener, boolean isEditing) {
        this.tools = tools;
        this.listener = listener;
        this.isEditing = isEditing;
    }

    @Override
    public int getItemCount() {
        return this.tools.size();
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        // This runs only when at least one row exists, so get(0) has an element. For example,
        // tools [Pen, Eraser] in editing mode start with Pen highlighted.
        if (this.selectedTool == null && isEditing) {
            this.selectedTool = this.tools.get(0);
        }
        holder.bind(this.tools.get(position), this.selectedTool, this.isEditing);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener hears every tap, whether editing or not, and receives the tool at
                // the position captured at bind time.
                ToolsAdapter.this.listener.onToolSelected(ToolsAdapter.this.tools.get(position));
                if (ToolsAdapter.this.isEditing) {
                    ToolsAdapter.this.selectedTool = ToolsAdapter.this.tools.get(position);
                    // Rebinds all rows, so the previously selected row goes back to gray and the
                    // tapped row turns primary.
                    ToolsAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tool_item, parent, false));
    }

    public static final class ToolViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout toolItem;
        public final AppCompatImageView imageView;
        public final AppCompatTextView textView;

        public final void bind(Tool tool, Tool selectedTool, boolean isEditing) {
            // Selection is matched by text equality, so two tools with the same text both
            // highlight. With isEditing false, the colour is always selected_gray.
            int textColor = ContextCompat.getColor(this.toolItem.getContext(), (isEditing && Objects.equals(tool.getText(), selectedTool != null ? selectedTool.getText() : null)) ? R.color.colorPrimary : R.color.selected_gray);
            this.imageView.setImageResource(tool.getDrawableRes());
            // The icon is tinted with the same colour as the label, so both reflect the selection.
            this.imageView.getDrawable().setTint(textColor);
            this.textView.setText(tool.getText());
            this.textView.setTextColor(textColor);
        }

        public ToolViewHolder(View view) {
            super(view);
            this.toolItem = view.findViewById(ResourceIds.tool_item);
            this.imageView = view.findViewById(ResourceIds.tool_item_image);
            this.textView = view.findViewById(ResourceIds.tool_item_text);
        }
    }

    public interface ToolSelectionListener {
        void onToolSelected(Tool tool);
    }
}
