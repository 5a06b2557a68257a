/*
 * Supplies the Google Maps info window body for trip markers, filling a single inflated layout
 * with the title, comment text and photo of the CommentInfo whose list index is stored in the
 * marker snippet. The constructor measures the screen once to fix the thumbnail edge and the
 * maximum text width, and render rewrites every view on each call because the same view object is
 * handed back for every marker. Photos come either from files under the app's storage folder, read
 * via the EXIF thumbnail or a subsampled decode and then rotated, or from ImageCacheLogMapView,
 * depending on the DATA_SOURCE value copied at construction.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter{

	/**
	 * One view inflated up front and returned for every marker, so any field not reset in render
	 * keeps the previous marker's content.
	 */
	private final View mWindow;
    private ArrayList<CommentInfo> mCommentList = null;
    private Activity mActivity = null;
    /**
     * Copied once when the adapter is built; later changes to TabiList.DATA_SOURCE do not affect
     * an existing adapter.
     */
    private int DATA_SOURCE = TabiList.DATA_SOURCE;
    private int mImageWidth = 0;
    private int maxWidth = 0;

    public CustomInfoWindow(Activity activity, ArrayList<CommentInfo> list){
        mActivity = activity;
    	mWindow = mActivity.getLayoutInflater().inflate(R.layout.custominfowindow, null);
        mCommentList = list;
 
        // ディスプレイサイズを取得
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Thumbnail edge is 40 scaled pixels, e.g. scaledDensity 2.0 gives 80 px; it also serves
        // as the target size for subsampling.
        mImageWidth = Math.round(40 * metrics.scaledDensity);
        // Text may use the screen width minus three thumbnail widths, e.g. 1080 - 3 * 80 = 840 px.
        maxWidth = point.x - (mImageWidth * 3);

    }
    
    @Override
    public View getInfoContents(Marker marker) 
    {
    	// A snippet of "-1" marks a marker with no comment entry; returning null here with
    	// getInfoWindow also null lets the map draw its default window.
    	if (marker.getSnippet().equals("-1")) {
    		return null;
    	} else {
            render(marker, mWindow);
            return mWindow;
    	}
    }

    @Override
    public View getInfoWindow(Marker marker) 
    {
        // Null keeps the map's standard frame, so only the inner contents come from
        // getInfoContents.
        return null;
    }

    private void render(Marker marker, View view) 
    {
    	int index;
    	
    	// The snippet must be a decimal index into mCommentList; a non-numeric snippet makes
    	// parseInt throw.
    	index = Integer.parseInt(marker.getSnippet());

        ImageView imageView = ((ImageView) view.findViewById(R.id.window_image));

        TextView tvTitle = ((TextView) view.findViewById(R.id.window_title));
        tvTitle.setMaxWidth(maxWidth);

        TextView tvComment = ((TextView) view.findViewById(R.id.window_comment));
     	tvComment.setMaxWidth(maxWidth);

     	CommentInfo info = mCommentList.get(index);
     	
		//Viewの編集、タイトルが1文字でも入力されていれば表示、なければ非表示。
		if(info.getComment_title() == null || info.getComment_title().length() == 0){
			// Visibility is set in both branches because the reused view may still hide or show a
			// field from the last marker.
			tvTitle.setVisibility(View.GONE);
		}else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(mCommentList.get(index).getComment_title());
		}

		//Viewの編集、詳細が1文字でも入力されていれば表示、なければ非表示。
		if(info.getComment() == null || info.getComment().length() == 0){
			tvComment.setVisibility(View.GONE);
		}else {
			tvComment.setVisibility(View.VISIBLE);
			tvComment.setText(mCommentList.get(index).getComment());
		}
		
		// Bitmapの生成
		// Exifのサムネイルが存在すれば利用し、なければ表示サイズに合わせたサンプリングレートで写真を読み込む。
		if(DATA_SOURCE == 0){
			String thumnail_path = 
				StorageCheck.getStoragePaths(mActivity).get(0) + "/" + mActivity.getString(R.string.folder_name) 
				+ "/" + mCommentList.get(index).getTitle_ID()+"/"
				+ mCommentList.get(index).getPic_name();
			Bitmap bitmap = null;
			File photoFile = new File(thumnail_path);
	    	if(photoFile.exists()){
	    		int width;
	    		int height, orientation;
	    		int size;
	    		BitmapFactory.Options options;
	    		ExifInterface exif = null;
	    		
				// Orientation is read from the full photo file and applied to whichever bitmap is
				// decoded below, thumbnail or subsampled.
				orientation = CommentList.getOrientation(thumnail_path);
				try {
					exif = new ExifInterface(thumnail_path);
				} catch (IOException e) {
				}
				// If opening the EXIF data failed, exif stays null and the code goes straight to
				// decoding the file itself.
				byte [] thumb = exif != null ? exif.getThumbnail() : null;
				
				if(thumb != null){
					bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
				}else{
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(thumnail_path, options);
					width = options.outWidth;
					height = options.outHeight;
					// Bounds-only decode gives the photo size; e.g. 4000x3000 with an 80 px edge
					// gives min(50, 37) = 37, which the decoder rounds down to a power of two, 32,
					// and a result below 1 is treated as 1.
					size = Math.min(width / mImageWidth, height / mImageWidth);
					
					// 計算結果のサンプリングレートを設定して、画像を読み込む
					options.inJustDecodeBounds = false;
					options.inSampleSize = size;
					bitmap = BitmapFactory.decodeFile(thumnail_path, options);
					if(bitmap == null){
						bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.no_picture);
					}
				}
				// Matrixオブジェクトを生成し写真の向きに応じて回転
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				Matrix matrix = new Matrix();
				// Rotation is in degrees about the origin; createBitmap then produces a new bitmap
				// with filtering on.
				matrix.postRotate(orientation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	    	}else{
	    		bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.no_picture);
	    	}
			imageView.setImageBitmap(bitmap);
		}else if(DATA_SOURCE == 1){
			// Cache key is "<title id>.<picture name>"; for DATA_SOURCE values other than 0 and 1
			// the image view keeps its previous bitmap.
			Bitmap bitmap = ImageCacheLogMapView.getImage(Integer.toString(mCommentList.get(index).getTitle_ID()) 
					+ "." + mCommentList.get(index).getPic_name());
			imageView.setImageBitmap(bitmap);
		}
     	
	}

}
