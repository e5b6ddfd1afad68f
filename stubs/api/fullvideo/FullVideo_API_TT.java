package api.fullvideo;

/**
 * Stand-in for the ad SDK's full-screen video API (Pangle/toutiao, not served here): only the
 * listener the screens implement. See TT_FullVideo, which loads no ad.
 */
public class FullVideo_API_TT {

    public interface TTFullVideoListener {
        void onFullScreenVideoCachedReady();

        void onObShow();

        void onObVideoBarClick();

        void onObClose();

        void onVideoComplete();

        void onSkippedVideo();

        void onError(int code, String message);
    }
}
