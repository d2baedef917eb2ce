/*
 * Stand-in for the media player SDK's PEPlayer (the real SDK and its renderer are not served by any
 * registry). It decodes nothing: a play clock on the main looper moves the position and reports
 * it, so the host's clock drives it. What a URL holds (duration, bitrates, tracks, subtitle lines)
 * is given beforehand by a test's own call to describe; a URL nobody described plays as
 * zero-length media. After PEPlayer_Release every call returns -1 and no event comes.
 */
package com.huawei.PEPlayerInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PEPlayer {
    // events
    static final int EVENT_BUFFERED = 205587672;
    static final int EVENT_ERROR = 259114588;
    static final int EVENT_END = 442041560;
    static final int EVENT_PREPARED = 443610766;
    static final int EVENT_POSITION = 443864209;
    // parameters and switches
    static final int PARAM_RESUME_POSITION = 208754334;
    static final int PARAM_SUBTITLE_DISPLAY = 494715799;
    static final int SWITCH_BITRATE = 204309409;
    static final int SWITCH_SUBTITLE = 494716828;
    static final int SWITCH_FORWARD = 510751772;
    static final int SWITCH_REWIND = 510752545;
    // states
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_STOPPED = 5;

    static final int TICK_MS = 500;
    static final int FRAME_MS = 40;

    private static final Map<String, Media> MEDIA = new HashMap<String, Media>();

    private static class Media {
        int duration;
        int[] bitrates = new int[0];
        String[] audioTracks = new String[0];
        String[] subtitleTracks = new String[0];
        PESubtitle[] lines = new PESubtitle[0];
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Object> params = new HashMap<Integer, Object>();
    private OnPEPlayerEventListener listener;
    private OnPEPlayerHttpMonitorListener httpMonitor;
    private OnPEPlayerSegMonitorListener segMonitor;
    private OnPEPlayerBWSwitchMonitorListener bwSwitchMonitor;
    private Media media = new Media();
    private boolean released;
    private int state = STATE_IDLE;
    private int position;
    /** ms of media per ms of clock; negative while rewinding */
    private float speed = 1;
    private long playedMs;
    private int bitrate;
    private boolean subtitlesOn = true;
    private PEError lastError;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int before = position;
            int step = (int) (TICK_MS * speed);
            position = Math.max(0, Math.min(media.duration, position + step));
            playedMs += TICK_MS;
            if (position == 0 && speed < 0) {
                speed = 1;
            }
            if (subtitleDisplay() && listener instanceof OnPEPlayerSubtitleListener) {
                for (PESubtitle line : media.lines) {
                    if (line.startTS >= before && line.startTS < position) {
                        ((OnPEPlayerSubtitleListener) listener).onPEPlayerSubtitle();
                        break;
                    }
                }
            }
            listener.onPEPlayerEvent(EVENT_POSITION);
            if (position >= media.duration) {
                state = STATE_STOPPED;
                listener.onPEPlayerEvent(EVENT_END);
            } else if (state == STATE_PLAYING) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /** Test-only: says what the media at url holds. */
    public static void describe(String url, int durationMs, int[] bitrates, String[] audioTracks,
                                String[] subtitleTracks, PESubtitle... lines) {
        Media media = new Media();
        media.duration = durationMs;
        media.bitrates = bitrates;
        media.audioTracks = audioTracks;
        media.subtitleTracks = subtitleTracks;
        media.lines = lines;
        MEDIA.put(url, media);
    }

    /** Test-only: the media fails with this error code, reported as an error event. */
    public void fail(int code, String spec) {
        lastError = new PEError();
        lastError.code = code;
        lastError.spec = spec;
        post(EVENT_ERROR);
    }

    public int PEPlayer_Init(Context context, OnPEPlayerEventListener listener) {
        if (released) {
            return -1;
        }
        this.listener = listener;
        return 0;
    }

    public int PEPlayer_SetParam(int key, Object value) {
        if (released || value == null) {
            return -1;
        }
        params.put(key, value);
        return 0;
    }

    public int PEPlayer_SetUrl(String url) {
        if (released) {
            return -1;
        }
        Media described = MEDIA.get(url);
        media = described != null ? described : new Media();
        return 0;
    }

    public int PEPlayer_Start() {
        if (released) {
            return -1;
        }
        handler.removeCallbacks(tick);
        Object resume = params.get(PARAM_RESUME_POSITION);
        position = resume instanceof Integer ? Math.max(0, Math.min(media.duration, (Integer) resume)) : 0;
        speed = 1;
        state = STATE_PREPARED;
        post(EVENT_PREPARED);
        post(EVENT_BUFFERED);
        return 0;
    }

    public int PEPlayer_Play() {
        if (released || state == STATE_IDLE || state == STATE_STOPPED) {
            return -1;
        }
        if (state != STATE_PLAYING) {
            state = STATE_PLAYING;
            handler.postDelayed(tick, TICK_MS);
        }
        return 0;
    }

    public int PEPlayer_Pause() {
        if (released || state == STATE_IDLE || state == STATE_STOPPED) {
            return -1;
        }
        handler.removeCallbacks(tick);
        state = STATE_PAUSED;
        return 0;
    }

    public int PEPlayer_Stop() {
        if (released) {
            return -1;
        }
        handler.removeCallbacks(tick);
        state = STATE_STOPPED;
        return 0;
    }

    public int PEPlayer_Release() {
        if (released) {
            return -1;
        }
        handler.removeCallbacksAndMessages(null);
        released = true;
        return 0;
    }

    public int PEPlayer_SeekTo(int ms) {
        if (released || ms < 0 || ms > media.duration) {
            return -1;
        }
        position = ms;
        return 0;
    }

    public int PEPlayer_GetState() {
        return released ? -1 : state;
    }

    public Object PEPlayer_GetLastError() {
        return released ? (Object) (-1) : lastError;
    }

    public Object PEPlayer_GetInfo(int key) {
        if (released) {
            return -1;
        }
        switch (key) {
            case 243122910: return media.duration;
            case 442120087: return position;
            case 210077655: return media.bitrates.length;
            case 210069342: return media.bitrates.clone();
            case 192514007: return media.audioTracks.length;
            case 192505694: return media.audioTracks.clone();
            case 494716439: return media.subtitleTracks.length;
            case 494716318: return media.subtitleTracks.clone();
            case 442118926: return currentBitrate();
            case 323012696: return 1;
            case 209520535: return media.duration - position;
            case 540346013: return (int) (playedMs / FRAME_MS); // frames shown
            case 541918877: return state == STATE_PLAYING ? 1000 / FRAME_MS : 0; // frames per second
            case 240768228: return playedMs * currentBitrate() / 8000; // bytes fetched
            case 540608279: return position / FRAME_MS; // number of the last frame
            case 292942622: return currentSubtitle();
            default:
                Object value = params.get(key);
                return value != null ? value : 0;
        }
    }

    public int PEPlayer_Switch(int key, Object value) {
        if (released || value == null) {
            return -1;
        }
        params.put(key, value);
        if (key == SWITCH_BITRATE) {
            bitrate = (Integer) value;
        } else if (key == SWITCH_SUBTITLE) {
            subtitlesOn = !"".equals(value);
        } else if (key == SWITCH_FORWARD) {
            speed = ((Number) value).floatValue();
        } else if (key == SWITCH_REWIND) {
            speed = -((Number) value).floatValue();
        }
        return 0;
    }

    public int PEPlayer_Select(String name) {
        return released ? -1 : 0;
    }

    public int PEPlayer_Do(int key, Object value) {
        return released ? -1 : 0;
    }

    public int PEPlayer_RedrawFrame() {
        return released ? -1 : 0;
    }

    public void SetPEPlayerSetHttpMonitorListener(OnPEPlayerHttpMonitorListener listener) {
        httpMonitor = listener;
    }

    public void SetPEPlayerSetSegMonitorListener(OnPEPlayerSegMonitorListener listener) {
        segMonitor = listener;
    }

    public void SetPEPlayerSetBWSwitchMonitorListener(OnPEPlayerBWSwitchMonitorListener listener) {
        bwSwitchMonitor = listener;
    }

    private int currentBitrate() {
        return bitrate != 0 || media.bitrates.length == 0 ? bitrate : media.bitrates[0];
    }

    private boolean subtitleDisplay() {
        Object mode = params.get(PARAM_SUBTITLE_DISPLAY);
        return subtitlesOn && mode instanceof PESubtitleDisplayMode
                && ((PESubtitleDisplayMode) mode).enable == 1;
    }

    /** The line that is showing or comes next, or null. */
    private PESubtitle currentSubtitle() {
        if (!subtitlesOn) {
            return null;
        }
        for (PESubtitle line : media.lines) {
            if (line.endTS > position) {
                return line;
            }
        }
        return null;
    }

    private void post(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    listener.onPEPlayerEvent(event);
                }
            }
        });
    }
}
