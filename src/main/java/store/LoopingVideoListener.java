package store;

import android.media.MediaPlayer;

/**
 * Loops the promo video of the product page once it is prepared.
 */
public final class LoopingVideoListener implements MediaPlayer.OnPreparedListener
{
	@Override
	public final void onPrepared(MediaPlayer mediaPlayer)
	{
		mediaPlayer.setLooping(true);
	}
}
