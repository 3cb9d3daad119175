/*
 * Plays audio two ways: players[0] holds music, players[1] to players[4] take effects in turn, and
 * a SoundPool holds up to 44 short sounds addressed by index. Resources are looked up by name
 * among the package's drawable resources. Volumes are stored as 0 to 100 and passed on as 0.0 to
 * 1.0. Many calls catch and ignore exceptions, so a missing resource plays nothing. initSoundPool
 * must run before loadSounds.
 */
package syronor.hitpoint.callofalgiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

// implements MediaPlayer.OnCompletionListener
final public class SoundPlayer implements MediaPlayer.OnCompletionListener {


	private MediaPlayer		players[];
	private SoundPool		soundPool;
	private int[]			soundIds;
	private int[]			streamIds;
	private int				soundCount;
	private int				musicVolume;
	private int				effectVolume;
	private int				effectIndex;
	private Context			context;
	Vibrator vibrator;
	/**
	 * When set, stopped players are prepared and reset before release; enableResetOnStop only ever
	 * turns it on.
	 */
	private boolean			resetOnStop;
	public boolean			soundEnabled;

	public SoundPlayer(Context pContext) {
		resetOnStop = false;
		players = new MediaPlayer[5];

		context = pContext;
		effectIndex = 0;
		musicVolume = 100;
		effectVolume = 100;

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		resetOnStop = false;
		soundEnabled = true;

	}

	public static void doNothing() {}

	final public void stopAll()
	{
		for (int index = 0; index < 5; index++)
		{
			if (players[index] != null)
			{
				players[index].stop();
				if (resetOnStop)
				{
					try {
						players[index].prepare();
					} catch (Exception ignored) {}
				}
				players[index].setOnCompletionListener(null);
				if (resetOnStop)
					players[index].reset();
				players[index].release();
				players[index] = null;
			}
		}
	}

	final public void setMusicVolume(int volume)
	{
		musicVolume = volume;

		if (players[0] != null)
		{
			// 75 becomes 0.75 on both channels; without a music player only the stored value
			// changes, for later music to use.
			float vol = ((float)volume / 100);
			players[0].setVolume(vol, vol);
		}
	}

	final public void playEffect(String resourceName)
	{
		try
		{
			// The slot about to be reused is stopped and released first, whatever it is playing.
			if (players[effectIndex + 1] != null)
			{
				players[effectIndex + 1].stop();
				if (resetOnStop)
				{
					players[effectIndex + 1].prepare();
					players[effectIndex + 1].reset();
				}
				players[effectIndex + 1].release();
				players[effectIndex + 1] = null;
			}
		}catch(Exception e){}

		try
		{
			int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
			players[effectIndex + 1] = MediaPlayer.create(context, resourceId);
			players[effectIndex + 1].start();
			float vol = ((float)effectVolume / 100);
			players[effectIndex + 1].setVolume(vol, vol);
			// effectIndex cycles 0 to 3, so a fifth effect replaces the first. If create or start
			// throws, the index does not advance and the next effect retries that slot.
			effectIndex++;
			if (effectIndex >= 4) effectIndex = 0;
		}catch(Exception e){}
	}

	final public void playMusic(String resourceName, int looping)
	{
		playMusicFrom(resourceName, looping, 0);
	}

	final public void playMusicFrom(String resourceName, int looping, int position)
	{
		try
		{
			stopMusic();
			int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
			players[0] = MediaPlayer.create(context, resourceId);
			players[0].seekTo(position);
			players[0].start();
			float vol = ((float)musicVolume / 100);
			players[0].setVolume(vol, vol);

			// With looping 0, onCompletion seeks players[0] back to the start and replays it; any
			// other value sets no listener here.
			if (looping == 0)
				players[0].setOnCompletionListener(this);
		} catch (Exception ignored) {}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		// Restarts whatever occupies the music slot, not necessarily the player passed in.
		if (players[0] != null)
		{
			try {
				players[0].seekTo(0);
				players[0].start();
			} catch (Exception ignored) {}
		}
	}


	final public void stopMusic()
	{
		if (players[0] != null)
		{
			try {
				players[0].stop();
				if (resetOnStop)
				{
					players[0].prepare();
				}
				players[0].setOnCompletionListener(null);
				if (resetOnStop)
					players[0].reset();
				players[0].release();
				players[0] = null;
			} catch (Exception ignored) {}
		}
	}

	final public int getMusicPosition()
	{
		int result = 0;
		if (players[0] != null)
			result = players[0].getCurrentPosition();
		return result;
	}

	final public void enableResetOnStop()
	{
		resetOnStop = true;
	}

	final public void loadSounds(String resourceNames[], int offset, int length)
	{
		// Indices at or past soundCount are skipped, so only the first 44 names can load.
		for (int index = offset; (index < offset+length) && (index < soundCount); index++)
		{
			int resourceId = context.getResources().getIdentifier(resourceNames[index], "drawable", context.getPackageName());
			soundIds[index] = soundPool.load(context, resourceId, 1);
		}

	}

	final public void initSoundPool()
	{
		// Up to 10 simultaneous streams; -1 marks unloaded sounds and idle streams.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundCount = 44;
		soundIds = new int[soundCount];
		streamIds = new int[soundCount];
		for (int index = 0; index < soundCount; index++)
		{
			soundIds[index] = -1;
			streamIds[index] = -1;
		}
	}

	/**
	 * Ends active streams but keeps the loaded samples.
	 */
	final public void stopSounds()
	{
		if (soundIds != null)
		{
			for (int index = 0; index < soundCount; index++)
			{
				if (streamIds[index] >= 0)
				{
					soundPool.stop(streamIds[index]);
					streamIds[index] = -1;
				}
			}
		}
	}

	final public void releaseSounds()
	{
		if (soundIds != null)
		{
			for (int index = 0; index < soundCount; index++)
			{
				if (streamIds[index] >= 0)
				{
					soundPool.stop(streamIds[index]);
					streamIds[index] = -1;
				}
			}

			if (soundIds != null)
			{
				for (int index = 0; index < soundCount; index++)
				{
					if (soundIds[index] >= 0)
					{
						soundPool.unload(soundIds[index]);
						soundIds[index] = -1;
					}
				}
				// soundIds stays allocated, so later playSound calls stop at the null soundPool
				// check.
				soundPool.release();
				soundPool = null;
			}
		}
	}

	final public void setEffectVolume(int volume)
	{
		effectVolume = volume;
		for (int index = 1; index < 5; index++)
		{
			if (players[index] != null)
			{
				float vol = ((float)volume / 100);
				players[index].setVolume(vol, vol);
			}
		}
	}

	final public void playSound(int soundIndex)
	{
		if (soundEnabled)
		{
			if (soundPool == null) return;
			if (soundIds == null) return;

			// Stopping the earlier stream keeps each index to at most one stream. The new one
			// plays once, at normal rate and priority 0.
			if (streamIds[soundIndex] >= 0)
				soundPool.stop(streamIds[soundIndex]);

			if (soundEnabled)
				streamIds[soundIndex] = soundPool.play(soundIds[soundIndex], ((float) effectVolume / 100), ((float) effectVolume / 100), 0, 0, 1.0f);
		}

	}

	final public void vibrate()
	{
		// Vibrates for 100 ms.
		vibrator.vibrate(100);
	}


}
