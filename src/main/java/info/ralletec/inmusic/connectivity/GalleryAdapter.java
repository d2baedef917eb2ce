/*
 * Feeds a Gallery that seems to loop without end over a list of maps. Each position maps to an
 * item by position % size, and each item's URL fields are bound into ImageViews of an inflated
 * layout. Images come from a two-thread download pool and are kept in a MemoryCache. The result
 * goes back to the UI thread through a main-looper Handler. The view's tag makes sure a late
 * result lands only on a view that still wants that URL.
 */
package info.ralletec.inmusic.connectivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import info.ralletec.inmusic.R;
import info.ralletec.inmusic.utils.MemoryCache;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 首页轮播的适配器: 无限循环, 第position项是列表的第position % size项;
 * 图片在工作线程中下载, 保存在MemoryCache中, 加载完成前或失败时显示默认图
 *
 */
public class GalleryAdapter extends BaseAdapter {
	private final Context context;
	private final List<HashMap<String, Object>> data;
	private final int resource;
	private final String[] from;
	private final int[] to;
	private final int itemWidth;
	private final int itemHeight;
	private final MemoryCache memoryCache = new MemoryCache();
	/**
	 * Two worker threads, so at most two images download at the same moment.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Downloaded bitmaps are posted to the main looper because ImageViews may only be changed on
	 * the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public GalleryAdapter(Context context, List<HashMap<String, Object>> data,
			int resource, String[] from, int[] to, int screenWidth,
			int screenHeight, float screenDensity) {
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		// The gallery band is as high as the bottom padding HomeActivity leaves under the video.
		int height = (int) ((screenWidth < 720 ? 196 : 392) * screenDensity / 4);
		// Example: screenWidth 480, screenHeight 800 and density 1.5 give height 196 * 1.5 / 4 =
		// 73. itemHeight is then min(73, 266) = 73, and itemWidth is min(73 * 16 / 9 = 129, 480) =
		// 129.
		itemHeight = Math.min(height, screenHeight / 3);
		itemWidth = Math.min(itemHeight * 16 / 9, screenWidth);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the gallery scroll on practically forever. An empty list reports
		// 0 so no position is asked for, since position % data.size() would divide by zero.
		return data.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example: position 9 with six items gives item 3, and positions 0, 6 and 12 all give item
		// 0.
		return data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Layout params are set only on a freshly inflated view. A recycled convertView keeps the
		// size it was already given.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(resource, parent, false);
			view.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
		}
		HashMap<String, Object> item = data.get(position % data.size());
		// from and to are parallel arrays: from[i] is the map key holding an image URL and to[i]
		// the id of the ImageView that shows it. Each such view must be an ImageView and each
		// value a String.
		for (int i = 0; i < from.length; i++) {
			bindImage((ImageView) view.findViewById(to[i]), (String) item.get(from[i]));
		}
		return view;
	}

	private void bindImage(final ImageView imageView, final String url) {
		// The tag records the URL this view wants right now. The posted callback checks it before
		// drawing, so a recycled view is not overwritten with an older image.
		imageView.setTag(url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The placeholder stays until a download succeeds, and stays for good on failure, because
		// a null bitmap posts nothing.
		imageView.setImageResource(R.drawable.gallery_default);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				// The bitmap is cached before it is posted. Later getView calls for the same URL,
				// at any position, then draw it at once without a request.
				memoryCache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been recycled for another item meanwhile.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Any failure yields null. This covers a non-success HTTP answer, which makes openStream
	 * throw, as well as bytes that BitmapFactory cannot decode, for which decodeStream returns
	 * null.
	 */
	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
