/*
 * Keeps bitmaps by string id behind soft references in a synchronized map, so the garbage
 * collector may reclaim them under memory pressure.
 */
package info.ralletec.inmusic.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
	/**
	 * 初始化一个map集合
	 */
	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());/*
																			 * * 同步的map集合
																			 */

	/*
	 * 通过key从map集合里获取一个对象
	 */
	public Bitmap get(String id) {

		Bitmap bitmap = null;

		if (!cache.containsKey(id))/* * 首先先判断是否存在改键 */
			return null;

		SoftReference<Bitmap> reference = cache.get(id); /* * 获取到他们的值 */
		// Null here means the bitmap was reclaimed; its entry stays in the map.
		bitmap = reference.get();/* * 通过引用获取值 */

		return bitmap;
	}


	/**
	 * 往map集合里添加一个对象
	 * @param id
	 * @param bitmap
	 */
	public void put(String id, Bitmap bitmap) {

		// Putting an existing id replaces the old reference.
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

}
