/*
 * Drives VoicePlay against Robolectric's shadow MediaPlayer and collects a shadow for each player
 * it creates. This lets a test check the state of earlier players after VoicePlay moves on. The
 * data source and its failure are set up through static ShadowMediaPlayer and DataSource hooks.
 */
package com.alvodex.BW4002.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * VoicePlay's players: each one it drops is released, and a clip that cannot be prepared is not
 * played. A call that the player's state does not allow throws.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private final VoicePlay voice = new VoicePlay(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		// Every data source reports a 100 ms clip with no preparation delay, so preparing
		// completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			// The list keeps creation order, so index 0 is the first player VoicePlay made and
			// index 1 the one made for the second clip.
			players.add(shadow);
		});
	}

	@Test
	public void aNewClipOrStopReleasesThePlayerBefore() {
		voice.setVoiceData(new byte[] {1});
		voice.setVoiceData(new byte[] {2});
		// Setting a second clip must leave the first player in END, that is, released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		voice.play();
		voice.stop();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void aClipThatCannotBeReadIsNotPlayed() {
		// Every data source set from a file descriptor is keyed "clip", whatever the descriptor,
		// so the exception added next applies to the data VoicePlay sets.
		DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
		ShadowMediaPlayer.addException(DataSource.toDataSource("clip"), new IOException("unreadable"));
		voice.setVoiceData(new byte[] {1});
		voice.play();
		assertFalse(voice.isPlaying());
	}
}
