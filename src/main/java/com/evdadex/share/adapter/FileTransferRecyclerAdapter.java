/*
 * Binds a list of FileData entries to transfer rows that show a name, a progress or size text, a
 * progress bar and an icon, and sends row taps to the DetailsItemClickListner passed to the
 * constructor. onBindViewHolder picks the icon by media type. APK icons are read from the package
 * archive. Videos and other files go through VideoLoadAsync or ImageLoadAsync on MediaAsync's
 * executor, while music and contacts first look up album art through getAlbumArtPath and
 * getAlbumArtByAlbumId. Each row's state is read from its FileData, and the cancel button writes
 * the canceled flag back into that same object so later binds keep showing it. isInstalledMode
 * changes where the APK path is read from.
 */
package com.evdadex.share.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.R;
import com.evdadex.share.interfaces.DetailsItemClickListner;
import com.evdadex.share.media.ImageLoadAsync;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.media.VideoLoadAsync;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.FileUtils;

import java.io.File;
import java.util.List;

public class FileTransferRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final Context mContext;
	public final LayoutInflater mLayoutInflater;
	public DetailsItemClickListner itemClickListener;
	/**
	 * Each holder keeps its own listener reference and reports the adapter position of the tapped
	 * row, which can be NO_POSITION (-1) while updates are pending.
	 */
	public static class TransferHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView image;
		public TextView txt_medianame;

		public TextView txt_transfer;

		public ProgressBar progress_transfer;
		public TextView btn_action;
		public FrameLayout checkView;

		public DetailsItemClickListner listener;

		public TransferHolder(View itemView, DetailsItemClickListner listener) {
			super(itemView);
			this.image = itemView.findViewById(R.id.img_category);
			this.txt_medianame = itemView.findViewById(R.id.txt_medianame);
			this.txt_transfer = itemView.findViewById(R.id.txt_transfer);
			this.progress_transfer = itemView.findViewById(R.id.progress_transfer);
			this.btn_action = itemView.findViewById(R.id.btn_action);
			this.checkView = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
			this.listener = listener;
			itemView.setOnClickListener(this);

		}

		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.onItemClick(getAdapterPosition());
			}
		}
	}

	public List<FileData> files;
	public final boolean isInstalledMode;
	/**
	 * Only stored and returned through isComplete and setComplete; nothing in this adapter's
	 * binding reads it.
	 */
	public boolean complete = true;


	public FileTransferRecyclerAdapter(Context context, List<FileData> files, boolean isInstalledMode, DetailsItemClickListner listener) {
		this.files = files;
		mContext = context;
		this.isInstalledMode = isInstalledMode;
		mLayoutInflater = LayoutInflater.from(mContext);
		itemClickListener = listener;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = mLayoutInflater.inflate(R.layout.view_file_transfer_row, null);
		return new TransferHolder(view,itemClickListener);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is turned into false.
	 */
	public final boolean isPackageInstalled(String packagename) {
		PackageManager pm = mContext.getPackageManager();
		try {
			pm.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can exist before any files are supplied.
		if (files == null)
			return 0;
		return this.files.size();
	}

	public boolean isComplete() {
		return complete;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

		final TransferHolder view = (TransferHolder) holder;
		Log.d("FileerRecyclerAdapter", "Hello onBindViewHolder progreess item position " + position);
		final FileData fileData = files.get(position);
		if (isInstalledMode) {
			view.checkView.setVisibility(View.GONE);
		} else {
			view.checkView.setVisibility(View.GONE);
		}

		if (fileData.isCompleted()) {
			view.progress_transfer.setVisibility(View.GONE);
		} else {
			view.progress_transfer.setVisibility(View.VISIBLE);
		}

		String progress = fileData.getTransferText();
		// With no transfer text yet, the row shows zero bytes against the total, for example "0 KB
		// / " followed by the formatted file size.
		if (progress == null) {
			progress = "0 KB / " + FileUtils.formatSize(files.get(position).getFileSize());
		}
		int percent = fileData.getProgress();
		// Clamps a negative progress, such as -1 before any bytes arrive, to 0 so the bar starts
		// empty.
		if (percent < 0) {
			percent = 0;
		}
		view.progress_transfer.setProgress(percent);
		if (!fileData.isCompleted()) {
			view.txt_transfer.setText(progress);
		} else {
			view.txt_transfer.setText(FileUtils.formatSize(files.get(position).getFileSize()));

		}
		view.txt_medianame.setText(fileData.getFileName());
		if (fileData.getMediaType() == FileUtils.FileType.APK) {
			try {
				System.out.println("FileTransferAdapter.getView " + fileData.getPackageName());
				if (isInstalledMode) {
					// Path is the third ':'-separated part
					String[] parts = fileData.getFilePath().split(":");
					PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(parts[2], 0);
					// The archive's ApplicationInfo does not point at the file, so both source
					// dirs are set to it before getApplicationIcon can load the icon from the
					// APK's resources.
					packageInfo.applicationInfo.sourceDir = parts[2];
					packageInfo.applicationInfo.publicSourceDir = parts[2];
					view.image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
				} else {
					PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(fileData.getFilePath(), 0);
					packageInfo.applicationInfo.sourceDir = fileData.getFilePath();
					packageInfo.applicationInfo.publicSourceDir = fileData.getFilePath();
					view.image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
				}
			} catch (Exception ex) {
				view.image.setImageResource(R.drawable.fmanager_ic_cat_app);
			}
		} else if (fileData.getMediaType() == FileUtils.FileType.VIDEO) {
			int imageSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
			// The cast needs mContext to be an Activity; any other Context throws
			// ClassCastException during binding.
			if (fileData.getFilePath() != null)
				new VideoLoadAsync((Activity) mContext, view.image, false, imageSize, position).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, fileData.getFilePath());
		} else if (fileData.getMediaType() == FileUtils.FileType.MUSIC) {
			int imageSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
			// The music file's album art path is looked up on the calling thread before the task
			// starts, and the category icon serves as the placeholder when no art loads.
			if (fileData.getFilePath() != null)
				new ImageLoadAsync(mContext, view.image, imageSize,
						FileUtils.getCategoryIcon(fileData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, getAlbumArtPath(mContext, new File(fileData.getFilePath())));
		} else if (fileData.getMediaType() == FileUtils.FileType.CONTACTS) {
			int imageSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
			if (fileData.getFilePath() != null)
				new ImageLoadAsync(mContext, view.image, imageSize,
						FileUtils.getCategoryIcon(fileData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, getAlbumArtPath(mContext, new File(fileData.getFilePath())));
		} else {
			// Other file types use a fixed 120 px thumbnail size instead of the list image
			// dimension.
			int imageSize = 120;
			new ImageLoadAsync(mContext, view.image, imageSize,
					FileUtils.getCategoryIcon(fileData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, files.get(position).getFilePath());
		}


		if (!fileData.isCompleted()) {
			view.btn_action.setText(mContext.getString(R.string.action_cancel));
			// A transfer canceled earlier is rebound in its disabled look with no listener, so a
			// recycled row cannot cancel it again.
			if (fileData.isCanceled()) {
				view.btn_action.setClickable(false);
				view.btn_action.setVisibility(View.INVISIBLE);
				view.btn_action.setOnClickListener(null);
				view.txt_medianame.setTextColor(ContextCompat.getColor(mContext, R.color.disable_black));
				view.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.disable_fm_maintext_color));
			} else {
				view.btn_action.setClickable(true);
				view.btn_action.setVisibility(View.VISIBLE);
				view.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
				view.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
				view.btn_action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println("FileTransferAdapter.onClick cancel");
						// The flag goes into the shared FileData object, so the next bind of this
						// position takes the canceled branch above; the views are updated directly
						// here without notifying the adapter.
						fileData.setCanceled(true);

						view.btn_action.setClickable(false);
						view.btn_action.setOnClickListener(null);
						view.btn_action.setVisibility(View.INVISIBLE);
						view.txt_medianame.setTextColor(ContextCompat.getColor(mContext, R.color.disable_black));
						view.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.disable_fm_maintext_color));

					}
				});
			}
		} else {
			if (isInstalledMode) {
				view.btn_action.setClickable(false);
				view.btn_action.setVisibility(View.VISIBLE);
				view.btn_action.setOnClickListener(null);
				view.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
				view.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
				// A completed APK is labelled Install only when its package name is not installed
				// on the device; music and video get Play, and everything else Open.
				if (fileData.getMediaType() == FileUtils.FileType.APK && !isPackageInstalled(fileData.getPackageName())) {
					view.btn_action.setText(mContext.getString(R.string.option_install));
				} else if (fileData.getMediaType() == FileUtils.FileType.MUSIC || fileData.getMediaType() == FileUtils.FileType.VIDEO) {
					view.btn_action.setText(mContext.getString(R.string.option_play));
				} else {
					view.btn_action.setText(mContext.getString(R.string.option_open));
				}
			} else {
				view.btn_action.setClickable(false);
				view.btn_action.setVisibility(View.VISIBLE);
				view.btn_action.setOnClickListener(null);
				view.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
				view.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
				if (fileData.getMediaType() == FileUtils.FileType.APK && !isPackageInstalled(fileData.getPackageName())) {
					view.btn_action.setText(mContext.getString(R.string.option_install));
				} else if (fileData.getMediaType() == FileUtils.FileType.MUSIC
						|| fileData.getMediaType() == FileUtils.FileType.VIDEO) {
					view.btn_action.setText(mContext.getString(R.string.option_play));
				} else {
					view.btn_action.setText(mContext.getString(R.string.option_open));
				}
			}

		}
		view.btn_action.setVisibility(View.GONE);
	}

	public final String getAlbumArtByAlbumId(long album_id) {

		// Queries the Albums table for the row whose _ID equals album_id and reads the ALBUM_ART
		// column of the first match.
		ContentResolver musicResolver = mContext.getContentResolver();

		String[] projection = new String[]{MediaStore.Audio.Albums.ALBUM_ART};

		String selection = MediaStore.Audio.Albums._ID + "=?";

		String[] selectionArgs = {Long.toString(album_id)};

		Cursor cursor = musicResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
				null);

		if (cursor != null) {

			String albumArt = null;

			if (cursor.moveToFirst()) {

				albumArt = cursor.getString(0);

			}

			cursor.close();

			// Null when the album has no row or no art; the cursor is closed before returning.
			return albumArt;

		} else {

			return null;

		}

	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	// Looks up the album id of a music file and returns its album art path
	public final String getAlbumArtPath(Context context, File file) {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Only music rows (IS_MUSIC = 1) whose DATA column equals the file's absolute path are
		// matched, and the first match's ALBUM_ID is used.
		String[] projection = {MediaStore.Audio.Media.ALBUM_ID};
		String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND "
				+ MediaStore.MediaColumns.DATA + " = ?";
		String[] selectionArgs = {file.getAbsolutePath()};
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		String albumArt = "";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			cursor.close();
			albumArt = getAlbumArtByAlbumId(albumId);
		} else if (cursor != null) {
			cursor.close();
		}
		// An empty string when no media row matched, or null when the album lookup found no art.
		return albumArt;
	}

}
