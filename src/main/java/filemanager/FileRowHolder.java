/*
 * Holds one list row's views and the file it currently shows, and a click in the row's clickable
 * area starts a background task on that single file.
 */
package filemanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.filebrowser.BackgroundTask;

import com.mivatec.activity.DeveloperRemoteFileManagerActivity;

import app.drive.model.DriveFileEntry;

public final class FileRowHolder implements View.OnClickListener
{
 public TextView nameView;
 public TextView sizeView;
 public TextView dateView;
 public ImageView iconView;
 public ImageView statusIcon;
 public DriveFileEntry file;
 public FileSelectionListener activity;

 @Override
 public void onClick(View v)
 {
  // The listener is cast to the activity type, so it must be that activity or the click throws.
  if (activity != null)
  {
   DriveFileEntry entries[]= new DriveFileEntry[1];
   entries[0] = this.file;
   new BackgroundTask((DeveloperRemoteFileManagerActivity)activity, 13).execute(entries);
  }
 }
}
