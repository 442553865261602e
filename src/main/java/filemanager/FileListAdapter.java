/*
 * Shows drive file entries as list rows with name, size, date, a type icon and a status icon. The
 * constructor wraps each entry in a FileEntry kept in items, in the same order as the array handed
 * to the superclass, and getView binds rows from items by position. Rows are recycled through a
 * FileRowHolder stored as the view's tag, and its click handler acts on the file the holder was
 * last bound to.
 */
package filemanager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivatec.R;
import com.mivatec.activity.DeveloperRemoteFileManagerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.drive.model.DriveFileEntry;

public final class FileListAdapter extends ArrayAdapter<DriveFileEntry>
{
 public final Context context;
 public final int layoutResId;
 public final FileSelectionListener listener;
 /**
  * Parallel to the superclass's array: index i here holds entry i, each starting unchecked, and
  * getView reads only this list.
  */
 public final ArrayList<FileEntry> items = new ArrayList<>();

 public FileListAdapter(DeveloperRemoteFileManagerActivity context, DriveFileEntry[] items, DeveloperRemoteFileManagerActivity activity, DeveloperRemoteFileManagerActivity listener)
 {
  super(context, R.layout.filemanager_file_row, items);
	this.context = context;
	this.layoutResId = R.layout.filemanager_file_row;
  for (DriveFileEntry file: items)
  {
   FileEntry entry = new FileEntry();
   entry.checked=false;
   entry.file=file;
   this.items.add(entry);
  }
  this.listener = listener;
 }

	@Override
 public View getView(int position, View convertView, ViewGroup parent)
 {

	 // Assumes the adapter backs a ListView; any other parent throws ClassCastException here.
	 ListView listView = (ListView) parent;
	 View row = convertView;
	 FileRowHolder holder = null;

	 if(row == null)
 {
  // The cast requires context to be an Activity.
  LayoutInflater inflater = ((Activity)context).getLayoutInflater();
  row = inflater.inflate(layoutResId, parent, false);

  holder = new FileRowHolder();

  LinearLayout clickable = row.findViewById(R.id.filemanager_clickable_area);
  // The holder is the click listener, so the click target is wired once per inflated row, not on
  // every bind.
  clickable.setOnClickListener(holder);
  holder.activity = listener;

  holder.nameView = row.findViewById(R.id.filemanager_filename);
  holder.sizeView = row.findViewById(R.id.filemanager_filesize);
  holder.dateView = row.findViewById(R.id.filemanager_filedate);
  holder.iconView = row.findViewById(R.id.filemanager_file_icon);
  holder.statusIcon = row.findViewById(R.id.filemanager_filestatus);

  row.setTag(holder);
 }
 else
 {
  holder = (FileRowHolder)row.getTag();
 }

  FileEntry _entry = items.get(position);
  // Refreshed on every bind because a recycled row keeps its holder; without this a click would
  // act on the file the row showed before.
  holder.file = _entry.file;
  // Pushes the entry's flag into the ListView, whose checked state the background and status icon
  // below read back.
  listView.setItemChecked(position, _entry.checked);

  String    name = _entry.file.name;
  TextView nameView = holder.nameView;
  nameView.setText(name);

  // Status 1 and 2 get their own colors, 0 the inactive text color, and any other value the active
  // text color.
  switch (_entry.file.status)
  {
   case 1:
    nameView.setTextColor(ContextCompat.getColor(context, R.color.status_active_workout));
    break;
   case 2:
    nameView.setTextColor(ContextCompat.getColor(context, R.color.status_error));
    break;
   case 0:
    nameView.setTextColor(ContextCompat.getColor(context, R.color.color_text_inactive_list_row));
    break;
   default :
    nameView.setTextColor(ContextCompat.getColor(context, R.color.color_text_active_list_row));
    break;
  }

  // Bytes to kilobytes with two decimals in the device locale, e.g. 1536 bytes gives 1.50 KB,
  // possibly with a comma as separator.
  String sizeFormatted = String.format(Locale.getDefault(), "%.2f KB", _entry.file.size/1024.0);
  TextView sizeView = holder.sizeView;
  sizeView.setText(sizeFormatted);

  Date dateObj = new Date(_entry.file.modifiedTime);
  // The extension is the text after the last dot; a name with no dot yields the whole name, so
  // "notes" falls to the default icon.
  String[] sa = _entry.file.name.split("\\.");
  String ext = sa[sa.length-1];
  String dateFormatted = (new SimpleDateFormat("yyyy-MM-dd")).format(dateObj);
  TextView dateView = holder.dateView;
  dateView.setText(dateFormatted);

  ImageView iconView = holder.iconView;
  ImageView statusIcon = holder.statusIcon;
  if (ext.equalsIgnoreCase("lock"))
  {
   statusIcon.setVisibility(View.VISIBLE);
   iconView.setImageResource(R.drawable.ic_view_list_grey_24dp);
  }
  else if (ext.equalsIgnoreCase("vol"))
  {
   statusIcon.setVisibility(View.VISIBLE);
   iconView.setImageResource(R.drawable.ic_save_white_24dp);
  }
  else if (ext.equalsIgnoreCase("manifest"))
  {
   statusIcon.setVisibility(View.VISIBLE);
   iconView.setImageResource(R.drawable.ic_library_books_grey_24dp);
  }
  else
  {
   iconView.setImageResource(R.drawable.ic_directions_bike_grey_24dp);
   statusIcon.setVisibility(View.VISIBLE);
  }

  if (listView.isItemChecked(position))
  {
	  row.setBackgroundResource(R.drawable.background_active_list_row);
	  statusIcon.setImageResource(R.drawable.builder_start);
  }
  else
  {
	  row.setBackgroundResource(R.drawable.background_inactive_list_row);
	  statusIcon.setImageResource(R.drawable.ic_play_arrow_grey_24dp);
  }

  return row;
 }

}
