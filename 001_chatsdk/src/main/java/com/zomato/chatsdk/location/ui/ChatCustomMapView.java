/*
 * Map view that counts the fingers on screen and handles pinch and double-tap zooming itself.
 * dispatchTouchEvent feeds every event to a double-tap detector and updates the finger count.
 * While two or more fingers are down it turns off the map's own gestures and sends events only to
 * a pinch detector that zooms the camera. When the last finger lifts, gestures return after a
 * delay posted on a Handler, which new multi-finger or double-tap input cancels. Until
 * initGestures supplies the map, touches pass through unchanged.
 */
package com.zomato.chatsdk.location.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class ChatCustomMapView extends MapView {
    public GoogleMap googleMap;
    public GestureDetector gestureDetector;
    /**
     * Event time of the last pinch zoom applied, so that at most one zoom happens every 50 ms.
     */
    public long lastZoomTime;
    public ScaleGestureDetector scaleDetector;
    /**
     * Number of fingers down, as counted in dispatchTouchEvent.
     */
    public int tapCount;
    /**
     * Finger span at the last applied zoom; -1 means the current pinch has no baseline yet.
     */
    public float pinchSpan;
    /**
     * Runs the delayed re-enabling of gestures; created with the looper of the thread that builds
     * the view.
     */
    public final Handler handler;

    public ChatCustomMapView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.tapCount = 0;
        this.lastZoomTime = 0L;
        this.pinchSpan = -1.0f;
        this.handler = new Handler();
    }

    public ChatCustomMapView(Context context) {
        super(context);
        this.tapCount = 0;
        this.lastZoomTime = 0L;
        this.pinchSpan = -1.0f;
        this.handler = new Handler();
    }

    public ChatCustomMapView(Context context, GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
        this.tapCount = 0;
        this.lastZoomTime = 0L;
        this.pinchSpan = -1.0f;
        this.handler = new Handler();
    }

    public ChatCustomMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.tapCount = 0;
        this.lastZoomTime = 0L;
        this.pinchSpan = -1.0f;
        this.handler = new Handler();
    }

    public final void initGestures(GoogleMap googleMap) {
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
            public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                ChatCustomMapView.this.pinchSpan = -1.0f;
                return true;
            }

            @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
            public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                ChatCustomMapView.this.pinchSpan = -1.0f;
            }

            @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
            public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                ChatCustomMapView chatCustomMapView = ChatCustomMapView.this;
                float lastSpan = chatCustomMapView.pinchSpan;
                // The first scale event of a pinch only records the span, and events within 50 ms
                // of the last zoom are dropped so the camera is not flooded with animations.
                if (lastSpan == -1.0f) {
                    chatCustomMapView.pinchSpan = scaleGestureDetector.getCurrentSpan();
                } else if (scaleGestureDetector.getEventTime() - chatCustomMapView.lastZoomTime < 50) {
                } else {
                    chatCustomMapView.lastZoomTime = scaleGestureDetector.getEventTime();
                    // The zoom change is the base-1.55 log of the span ratio: a span growing from
                    // 200 to 400 px gives log 2 / log 1.55, about 1.58 levels in, and shrinking
                    // from 200 to 100 px gives about -1.58.
                    chatCustomMapView.googleMap.animateCamera(CameraUpdateFactory.zoomBy((float) (Math.log(scaleGestureDetector.getCurrentSpan() / ChatCustomMapView.this.pinchSpan) / Math.log(1.55d))), 50, null);
                    // Moving the baseline makes each step zoom only by the change since the last
                    // applied zoom.
                    chatCustomMapView.pinchSpan = scaleGestureDetector.getCurrentSpan();
                }
                return false;
            }
        });
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
                ChatCustomMapView chatCustomMapView = ChatCustomMapView.this;
                // Cancels any pending restore and disables gestures so the map does not pan while
                // the double-tap zoom animates.
                chatCustomMapView.handler.removeCallbacksAndMessages(null);
                GoogleMap map = chatCustomMapView.googleMap;
                if (map != null && map.getUiSettings().isScrollGesturesEnabled()) {
                    chatCustomMapView.googleMap.getUiSettings().setAllGesturesEnabled(false);
                }
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ChatCustomMapView.this.googleMap.animateCamera(CameraUpdateFactory.zoomIn(), 400, null);
                }
                return true;
            }
        });
        this.googleMap = googleMap;
    }

    @Override // android.view.ViewGroup
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        GestureDetector gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            return super.dispatchTouchEvent(motionEvent);
        }
        gestureDetector.onTouchEvent(motionEvent);
        int actionMasked = motionEvent.getActionMasked();
        // Action codes: 0 (down) sets the count to one, 1 (up) resets it to zero, 5 (pointer down)
        // adds one and 6 (pointer up) removes one; moves leave it unchanged.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked != MotionEvent.ACTION_POINTER_DOWN) {
                    if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                        this.tapCount--;
                    }
                } else {
                    this.tapCount++;
                }
            } else {
                this.tapCount = 0;
            }
        } else {
            this.tapCount = 1;
        }
        int pointers = this.tapCount;
        if (pointers > 1) {
            this.handler.removeCallbacksAndMessages(null);
            GoogleMap googleMap = this.googleMap;
            if (googleMap != null && googleMap.getUiSettings().isScrollGesturesEnabled()) {
                this.googleMap.getUiSettings().setAllGesturesEnabled(false);
            }
        } else if (pointers < 1) {
            // A count of zero means every finger has lifted, so gestures are scheduled to come
            // back.
            enableScrollAfterDelay();
        }
        // Multi-finger gestures are handled by the scale detector instead of the map
        if (this.tapCount > 1) {
            return this.scaleDetector.onTouchEvent(motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public final void enableScrollAfterDelay() {
        GoogleMap googleMap = this.googleMap;
        // Nothing is posted if the map is missing or scrolling is already on, since then there is
        // nothing to restore.
        if (googleMap == null || googleMap.getUiSettings().isScrollGesturesEnabled()) {
            return;
        }
        this.handler.postDelayed(() -> ChatCustomMapView.this.googleMap.getUiSettings().setAllGesturesEnabled(true), 500L);
    }
}
