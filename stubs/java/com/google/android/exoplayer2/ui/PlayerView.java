/* Stand-in for ExoPlayer 2 (see SimpleExoPlayer): the view that holds the player. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;
    private boolean useArtwork;
    private Drawable defaultArtwork;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public boolean getUseArtwork() {
        return useArtwork;
    }

    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
    }

    public Drawable getDefaultArtwork() {
        return defaultArtwork;
    }

    public void setDefaultArtwork(Drawable defaultArtwork) {
        this.defaultArtwork = defaultArtwork;
        // Shown as the view's background in this stub, while PlayerView shows it in its own
        // artwork image view.
        setBackground(useArtwork ? defaultArtwork : null);
    }
}
