/*
 * Stand-in for the K4L video trimmer (life.knowledge4.videotrimmer), which no registry here serves.
 * Cutting MP4 would outgrow its one caller: this plain stand-in shows the video and keeps it whole.
 * Save hands the video's path to getResult; Cancel calls cancelAction.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.VideoView;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends FrameLayout {
    private OnTrimVideoListener listener;
    private Uri source;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        findViewById(R.id.btSave).setOnClickListener(v -> {
            if (listener != null && source != null) {
                // Returns the source's own path, uncut; the real trimmer returns a newly written
                // file.
                listener.getResult(Uri.parse(source.getPath()));
            }
        });
        findViewById(R.id.btCancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.cancelAction();
            }
        });
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        source = uri;
        ((VideoView) findViewById(R.id.video_loader)).setVideoURI(uri);
    }

    /** The longest video, in seconds, that the real trimmer lets one keep; the stand-in keeps it whole. */
    public void setMaxDuration(int seconds) {
    }
}
