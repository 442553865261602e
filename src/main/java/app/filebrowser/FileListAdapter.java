/*
 * Renders a directory listing as selectable rows and keeps the selection state that
 * FileBrowserDialog reads. Each row's FileItem holds its file and selected flag. toggleSelection
 * changes the flags under the single- or multi-select rule, refreshes the list and tells the
 * owning dialog to update its select-all button. getView draws name, size, date, type icon and
 * checkbox from those flags. FileBrowserDialog.showFiles fills the fields after construction, so
 * files and items must be set before any other method runs.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatec.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class FileListAdapter extends ArrayAdapter {
    public Context context;
    public FileBrowserDialog fragment;
    public File[] files;
    public int itemLayout;
    public ArrayList<FileItem> items;
    public boolean multiSelect;
    public boolean premium;

    /**
     * Collects the files of selected items in list order; returns an empty array when none is
     * selected.
     */
    public final File[] getSelectedFiles() {
        ArrayList<File> arrayList = new ArrayList<>();
        Iterator<FileItem> it = this.items.iterator();
        while (it.hasNext()) {
            FileItem next = it.next();
            if (next.selected) {
                arrayList.add(next.file);
            }
        }
        File[] fileArr = new File[arrayList.size()];
        arrayList.toArray(fileArr);
        return fileArr;
    }

    /**
     * Multi-select with premium toggles only index i and ignores negative or out-of-range values.
     * Otherwise i is toggled and every other item cleared. Example: with B selected among A, B, C,
     * toggle(0) leaves only A selected, toggle(1) leaves none, and -1 clears all.
     */
    public final void toggleSelection(int i) {
        if (this.multiSelect && this.premium) {
            if (i >= 0) {
                File[] fileArr = this.files;
                // The bound is checked against files, which showFiles fills from the same array as
                // items.
                if (i < fileArr.length) {
                    FileItem fileItem = this.items.get(i);
                    fileItem.selected = !fileItem.selected;
                }
            }
        } else {
            for (int i2 = 0; i2 < this.items.size(); i2++) {
                FileItem fileItem2 = this.items.get(i2);
                if (i2 == i) {
                    fileItem2.selected = !fileItem2.selected;
                } else {
                    fileItem2.selected = false;
                }
            }
        }
        notifyDataSetChanged();
        FileBrowserDialog fileBrowserDialog = this.fragment;
        if (fileBrowserDialog != null) {
            fileBrowserDialog.updateSelectAllVisibility();
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The parent must be a ListView; the row's checked state is also kept on it.
        AbsListView absListView = (ListView) viewGroup;
        ViewHolder viewHolder;
        // Rows are inflated only when no recycled view is offered; recycled rows reuse their
        // ViewHolder tag.
        if (view == null) {
            view = ((Activity) this.context).getLayoutInflater().inflate(this.itemLayout, viewGroup, false);
            viewHolder = new ViewHolder();
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.filebrowse_entry_layout);
            viewHolder.nameView = (TextView) view.findViewById(R.id.filebrowse_entry_filename);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.filebrowse_entry_filesize);
            viewHolder.dateView = (TextView) view.findViewById(R.id.filebrowse_entry_filedate);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.filebrowse_entry_file_icon);
            viewHolder.checkView = (ImageView) view.findViewById(R.id.filebrowse_entry_checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        File file = this.items.get(i).file;
        // Sets the list's checked state from the item before reading it back below, so the
        // background and checkbox follow the item's flag.
        absListView.setItemChecked(i, this.items.get(i).selected);
        viewHolder.nameView.setText(file.getName());
        // Integer division truncates: 1500 bytes shows "1 KB", 500 bytes shows "0 KB".
        viewHolder.sizeView.setText((file.length() / 1024) + " KB");
        Date date = new Date(file.lastModified());
        // The type is the text after the last dot, compared case-insensitively. "track.GPX" gets
        // the gpx icon; "notes" has no dot, so the whole name is compared and it gets the generic
        // file icon.
        String[] split = file.getName().split("\\.");
        String str = split[split.length - 1];
        viewHolder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
        // Folders hide the checkbox, since tapping them in the dialog navigates instead of
        // selecting.
        if (file.isDirectory()) {
            viewHolder.checkView.setVisibility(View.INVISIBLE);
            viewHolder.iconView.setImageResource(R.drawable.filebrowse_folder_icon);
        } else if (str.equalsIgnoreCase("gpx")) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(R.drawable.gpx_icon);
        } else if (str.equalsIgnoreCase("tcx")) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(R.drawable.tcx_icon);
        } else if (str.equalsIgnoreCase("csv")) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(R.drawable.file_icon);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.filebrowse_file_icon);
            viewHolder.checkView.setVisibility(View.VISIBLE);
        }
        if (absListView.isItemChecked(i)) {
            view.setBackgroundResource(R.drawable.round_corner_blue_rect_l_blue_bg_inverse);
            viewHolder.checkView.setImageResource(R.drawable.filebrowse_checked_icon);
        } else {
            view.setBackgroundResource(R.drawable.round_corner_blue_rect_l_blue_bg);
            viewHolder.checkView.setImageResource(R.drawable.checkbox);
        }
        return view;
    }

    public FileListAdapter(Context context, int i, Object[] objArr) {
        super(context, i, objArr);
    }
}
