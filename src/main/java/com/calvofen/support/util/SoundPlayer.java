/*
 * Process-wide sound helper. getInstance lazily creates one shared SoundPool that allows a single
 * stream on the system stream type. load turns a raw resource into a sound id, and playIfEnabled
 * plays an id only while the device's sound effects setting is on.
 */
package com.calvofen.support.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;

import java.util.HashMap;

public final class SoundPlayer
{
  private static SoundPlayer instance;
  private HashMap soundIds;
  private SoundPool soundPool;

  private SoundPlayer() {
    this.soundIds = new HashMap();
    SoundPool.Builder builder = new SoundPool.Builder();
    AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_SYSTEM).build();
    builder.setMaxStreams(1);
    builder.setAudioAttributes(attributes);
    this.soundPool = builder.build();
  }

  public static synchronized SoundPlayer getInstance()
  {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public final int load(Context context, int resId)
    {
      // A resource that is already loaded returns its cached id, so repeated calls don't load the
      // same sound twice.
      if (this.soundIds.containsKey(resId))
        return ((Integer)this.soundIds.get(resId));
      int soundId = this.soundPool.load(context, resId, 0);
      this.soundIds.put(resId, soundId);
      return soundId;
    }

    public final void playIfEnabled(Context context, int soundId)
    {
        // The setting defaults to 0 when it is absent, so nothing plays unless it is explicitly
        // non-zero.
        if (Settings.System.getInt(context.getContentResolver(), "sound_effects_enabled", 0) != 0)
        {
            this.soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            return;
        }
    }
}
