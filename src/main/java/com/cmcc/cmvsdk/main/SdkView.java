/*
 * Connects an Android surface to a native library loaded when the class is first used, passing it
 * key, touch, size and surface events. The constructor stores its context in the static activity
 * field, makes the surface translucent, registers itself as the holder callback and calls
 * nativeInitMe. onKeyDown marks chosen keys for tracking so that onKeyLongPress runs, and long
 * presses plus Back releases go to nativesendkeyevent. Each touch is sent to native code, and a
 * long-press runnable is posted on down and withdrawn on up, cancel or a large move. The static
 * handler and activity are shared with Util, which posts to the handler and calls finishActivity.
 */
package com.cmcc.cmvsdk.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

public  class SdkView extends SurfaceView implements
        SurfaceHolder.Callback {


    /**
     * Position of the latest ACTION_DOWN, rounded to the nearest pixel; each ACTION_MOVE measures
     * its distance from this point.
     */
    int downX = 0;
    int downY = 0;
    /**
     * Becomes true once the pointer leaves the 20-pixel box, which skips the distance check on
     * later moves; the next ACTION_DOWN resets it.
     */
    private boolean moved = false;
    static int touchSlop = 20;


    /**
     * One instance is reused so that removeCallbacks in onTouchEvent finds the exact object
     * postDelayed queued.
     */
    private Runnable longPressRunnable;




    public SdkView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the context is an Activity, and each new view
        // overwrites the static field, so finishActivity closes the Activity of the most recently
        // built view.
        activity = (Activity) context;
        String path = context.getFilesDir().getParent()+"/";

        this.setBackgroundColor(Color.TRANSPARENT);

        final SurfaceHolder holder = this.getHolder();
        holder.addCallback(this);
        // Together with the transparent background, the translucent pixel format keeps an alpha
        // channel in the surface.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setFocusableInTouchMode(true);
        nativeInitMe();
        longPressRunnable = new c(this);
    }


    public native void nativeInitMe();


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The keys whose long press onKeyLongPress hands to native code are tracked, so that it
        // runs: not Back, which onKeyUp already sends, nor volume, whose down the system keeps for
        // the volume change.
        if (keyCode == KeyEvent.KEYCODE_MENU
                || (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN
                || (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9))
        {
            event.startTracking();
            return true;
        }
        // Returning true consumes the down event, so the system does not act on these keys first;
        // for Back this leaves onKeyUp to send it to native code.
        if (keyCode == KeyEvent.KEYCODE_BACK//4，要交给游戏处理
                || keyCode == KeyEvent.KEYCODE_MENU//82，要交给游戏处理
                || keyCode == KeyEvent.KEYCODE_SEARCH//84，要交给游戏处理
                || keyCode == KeyEvent.KEYCODE_PAGE_UP)//92，要交给游戏处理
        {
            return true;
        }
        //handle other keys action
        return false;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Only the Back release is consumed and forwarded; within this class a short press of a
        // tracked key such as a digit reaches native code only through its long press.
        boolean bKeyUp = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Both extra arguments are 0 in every key call in this class, so native code cannot
            // tell a release from a long press by them.
            nativesendkeyevent(KeyEvent.KEYCODE_BACK, 0, 0);
            bKeyUp = true;
        }

        return bKeyUp;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        // Starts as true because every listed key counts as handled; only the final else asks the
        // superclass.
        boolean bKeyupdown=true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            nativesendkeyevent(KeyEvent.KEYCODE_BACK, 0, 0);
        }
        else if ((keyCode==KeyEvent.KEYCODE_MENU)
                ||(keyCode==KeyEvent.KEYCODE_DPAD_UP)
                ||(keyCode==KeyEvent.KEYCODE_DPAD_DOWN)
                ||(keyCode==KeyEvent.KEYCODE_DPAD_LEFT)
                ||(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
                ||(keyCode==KeyEvent.KEYCODE_DPAD_CENTER)
                ||(keyCode==KeyEvent.KEYCODE_ENTER))

        {
            nativesendkeyevent(keyCode, 0, 0);
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP
                ||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            nativesendkeyevent(keyCode, 0, 0);
        }
        else if(keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                ||keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) //166, 167
        {
            // 向游戏发送166/167按键信息
            nativesendkeyevent(keyCode, 0, 0);
        }
        else if ((keyCode>=KeyEvent.KEYCODE_0)&&( keyCode<=KeyEvent.KEYCODE_9))
        {
            nativesendkeyevent(keyCode, 0, 0);
        }
        else
        {
            // Keys not listed get default handling, and its result is returned unchanged.
            bKeyupdown=super.onKeyLongPress(keyCode,event);
        }
        return bKeyupdown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is sent to native code, whatever its action, before the long-press
        // bookkeeping, and the method returns true for all actions so that the rest of the gesture
        // keeps arriving.
        nativesendtouchevent(event);
        // Adding 0.5 before the int cast rounds non-negative coordinates: 12.6 gives 13, 12.4
        // gives 12.
        int x = (int) (event.getX() + 0.5);
        int y = (int) (event.getY() + 0.5);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                downX = x;
                downY = y;
                moved = false;
                // Scheduled at the system long-press timeout; ACTION_UP, ACTION_CANCEL or a move
                // past the threshold removes it before it runs.
                this.postDelayed(longPressRunnable,
                        ViewConfiguration.getLongPressTimeout());
            }

            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    // For example, a down at (100,100) and a move to (115,125) gives deltaY -25,
                    // which is over 20 and cancels; a move to (110,118) keeps the long press
                    // pending.
                    int deltaX = downX - x;
                    int deltaY = downY - y;
                    // a move beyond 20 pixels on either axis cancels the long press
                    if (Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {
                        moved = true;
                        this.removeCallbacks(longPressRunnable);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Called from surfaceChanged, so it runs again on every format or size change, not only once
     * after creation.
     */
    public native void nativeEglOnCreateSurface();

    @Override
    public	void	surfaceCreated(SurfaceHolder	holder)
    {

    }
    public native void nativeOnSizeChanged(int w,int h);
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Log.d("Test", "SdkView: onSizeChanged (" + w + "," + h + ")");

        // Only the new size is passed on; the old width and height are dropped.
        nativeOnSizeChanged(w,h);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The holder reports surfaceChanged at least once after creation, which is why
        // surfaceCreated can stay empty; format, width and height are not passed, since size
        // reaches native code through nativeOnSizeChanged.
        nativeEglOnCreateSurface();

    }



    /**
     * No native call is made here when the surface goes away.
     */
    @Override
    public	void	surfaceDestroyed(SurfaceHolder	holder)
    {

    }



    public native void nativesendevent(int mkeycode,int unicodechar,int act);
    /**
     * nativesendkeyevent is used by the key handlers and nativesendtouchevent by onTouchEvent;
     * nativesendevent and nativetimeslice have no caller in this class.
     */
    public native void nativesendkeyevent(int mkeycode,int unicodechar,int act);
    public static native void nativetimeslice();
    public native void nativesendtouchevent(MotionEvent event);

    /**
     * Static entry points that need no view instance.
     */
    public static native void nativeInit(Context activity,int width,int height,int testwidth,String	mSimSerialNumber,
                                         String	mPhoneModel,String mAndroidID,String mMacAdd,int androidversion);
    public static native void nativeClose();
    public static native void	nativeQueryToken();

    /**
     * Each of these static requests takes the calling Context and a Handler through which native
     * code can report back, and returns an int.
     */
    public static native int nativeDoAuth(Context activity,String	ssopid,String token,String simpleType,int	actID,String onlineID,String authKey,String uniqResID,String iccID,int priceType,String packageName,Handler handlerCallBack);
    public static native int nativeGetCheckNumber(Context activity,String	ssopid,String token,String simpleType,String checkKey,int actID,String iccID,Handler handlerCallBack);
    public static native int nativePhoneNumberLogin(Context activity,String	ssopid,String token,String simpleType,String	simpleNumber,String verifCode,int actID,String iccID,Handler handlerCallBack);
    public static native int nativePhoneNumberLogout(Context activity,String ssopid,String token,String simpleType,String simpleNumber,int actID,String iccID,Handler handlerCallBack);
    public static native int nativePhoneNumberRegister(Context activity,String	ssopid,String token,String	simpleType,String signInfo,String	simpleNumber,String idContent,int actID,String iccID,Handler handlerCallBack);
    public static native int nativeDoLogin(Context activity,String ssopid,String loginName,String sessionID,String nickName,Handler handlerCallBack);
    public static native int nativeDoCancel(Context activity,String ssopid,String authorID,String onlineID,String iccID,String edition,Handler handlerCallBack);
    public static native int nativeGetContentList(Context activity,String ssopid,String token,String authkey,String tag,int pageIndex,int pageNumber,String iccID,Handler handlerCallBack);
    public static native int nativeGetContentDetail(Context activity,String ssopid,String token,String authkey,String contentID,String tag,String iccID,Handler handlerCallBack);
    public static native int nativeGetLivingList(Context activity,String ssopid,String token,String authkey,String sessionID,int pagenumber,String iccID,Handler handlerCallBack);
    public static native int nativeDoSearchOrderList(Context activity,String ssopid,String token,String onlineID,String authorID,Handler handlerCallBack);



    /**
     * Util.javaShowOrderPage posts its message to this shared static handler.
     */
    static  Handler handler = new b();
    /**
     * Set by the constructor and cleared by finishActivity.
     */
    static  Activity activity=null;

    public static void	finishActivity()
    {
        // The null check lets repeated calls do nothing after the first has finished and cleared
        // the Activity.
        if(null!=activity)
        {
            activity.finish();
            activity=null;
        }
    }


    static {
        // Runs once when the class is initialised, before any native method here can be called; if
        // the library cannot be loaded, an UnsatisfiedLinkError is thrown instead.
        System.loadLibrary("minivenus");
    }
}
