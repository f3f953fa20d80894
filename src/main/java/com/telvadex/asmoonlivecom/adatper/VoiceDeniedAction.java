package com.telvadex.asmoonlivecom.adatper;

import android.view.View;

import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * Runs when storage permission is denied; the behaviour matches VoiceGrantedAction.
 */
class VoiceDeniedAction implements Action<List<String>> {
    final VoiceClickListener clickListener;

    VoiceDeniedAction(VoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Hides the dot and marks the message read. Then it plays when idle, stops on a
     * second tap of the same row, or stops and plays when another row is tapped.
     */
    public void onAction(List<String> permissions) {
        this.clickListener.holder.newsDot.setVisibility(View.GONE);
        this.clickListener.adapter.markMessageRead(this.clickListener.message);
        if (!this.clickListener.adapter.isVoicePlaying()) {
            this.clickListener.adapter.playVoice(this.clickListener.holder, this.clickListener.position, this.clickListener.message);
        } else if (this.clickListener.adapter.isPlayingAt(this.clickListener.position)) {
            this.clickListener.adapter.stopPlayVoice();
        } else {
            this.clickListener.adapter.stopPlayVoice();
            this.clickListener.adapter.playVoice(this.clickListener.holder, this.clickListener.position, this.clickListener.message);
        }
    }
}
