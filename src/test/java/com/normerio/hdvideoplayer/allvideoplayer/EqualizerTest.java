/*
 * Drives the equalizer panel of VideoPlayerActivity through its buttons, seek bars, popup and
 * dialogs, then checks the live audio effects read by reflection, the saved preferences and the
 * PresetStore rows. DeviceEqualizer gives every band a range of -1500 to 1500 mB, so a bar's
 * progress is its level plus 1500. openPanel or turnOn must come first, since panelClick looks
 * buttons up in the panel view they open.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static com.normerio.hdvideoplayer.allvideoplayer.MediaHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.widget.Button;
import android.widget.SeekBar;

import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.equilizer.EqPreset;
import com.normerio.hdvideoplayer.allvideoplayer.equilizer.PresetStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** The equalizer panel's jobs, with Robolectric's audio effects standing in for the device's. */
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest extends PlayerBase {

    /** Robolectric's equalizer with a device's band range, -1500 to 1500 mB, every band at 0. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Robolectric asks this for any parameter that has no stored value; the level range and
         * band level are answered here, and the rest falls through.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The parameter id is the first int in native byte order; duplicate() leaves the
            // caller's buffer position untouched.
            int id = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
            if (id == Equalizer.PARAM_LEVEL_RANGE) {
                ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
                // Two shorts, minimum then maximum; flip() sets the limit to 4 and rewinds, so the
                // reader sees both.
                range.putShort((short) -1500).putShort((short) 1500).flip();
                return Optional.of(range);
            }
            if (id == Equalizer.PARAM_BAND_LEVEL) {
                // Two zero bytes read as a level of 0 mB for every band.
                return Optional.of(ByteBuffer.allocate(2));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    /** The player's live effect held in the named field, or null. */
    @SuppressWarnings("unchecked")
    <T extends AudioEffect> T effect(String field) {
        try {
            // Reads the activity's private field by name from player; a renamed field fails the
            // test with AssertionError, and a wrong type shows as ClassCastException at the
            // caller.
            java.lang.reflect.Field holder = VideoPlayerActivity.class.getDeclaredField(field);
            holder.setAccessible(true);
            return (T) holder.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The panel opens with the effects off, as the first test asserts.
     */
    void openPanel() {
        play(0);
        click(R.id.ib_equilizer);
    }

    void panelClick(int id) {
        // eqPanelView is static, so it is the panel of whichever player opened one last.
        VideoPlayerActivity.eqPanelView.findViewById(id).performClick();
        idle();
    }

    void turnOn() {
        openPanel();
        // From the off state that openPanel leaves, one click switches the effects on.
        panelClick(R.id.iveffectbutton);
    }

    static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone reports fromUser false; calling the listener with true makes the
        // player treat it as a hand drag.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    String presetLabel() {
        // The preset button's text, naming the applied preset or "User".
        return ((Button) VideoPlayerActivity.eqPanelView.findViewById(R.id.preset)).getText().toString();
    }

    @Test
    public void onBuildsTheEffectsOnThePlayersSessionAndOffReleasesThem() {
        openPanel();
        assertTrue(VideoPlayerActivity.isPanelShowing);
        // The panel is put into the container as its first child.
        assertEquals(VideoPlayerActivity.eqPanelView, VideoPlayerActivity.eqPanelContainer.getChildAt(0));
        assertFalse(player.band1Bar.isEnabled());

        // First click on: all four effects exist, the equalizer and bass boost are enabled, the
        // band bars unlock and eqEnabledKey is saved true.
        panelClick(R.id.iveffectbutton);
        for (String field : List.of("equalizer", "bassBoost", "virtualizer", "reverb")) {
            assertNotNull(field, effect(field));
        }
        assertTrue(this.<Equalizer>effect("equalizer").getEnabled());
        assertTrue(this.<BassBoost>effect("bassBoost").getEnabled());
        assertTrue(player.band1Bar.isEnabled());
        assertTrue(PrefKeys.getInstance(context).get(PrefKeys.eqEnabledKey, false));

        // Second click off: the effects are released and nulled, the bars lock,
        // visibleHelperLayout shows and the key is saved false.
        panelClick(R.id.iveffectbutton);
        for (String field : List.of("equalizer", "bassBoost", "virtualizer", "reverb")) {
            assertNull(field, effect(field));
        }
        assertFalse(player.band1Bar.isEnabled());
        assertEquals(android.view.View.VISIBLE, player.visibleHelperLayout.getVisibility());
        assertFalse(PrefKeys.getInstance(context).get(PrefKeys.eqEnabledKey, true));

        // the next video's effects replace the live ones, which are released
        panelClick(R.id.iveffectbutton);
        Equalizer live = effect("equalizer");
        prepared();
        // A released AudioEffect throws IllegalStateException on use, which is how the release is
        // detected.
        assertThrows(IllegalStateException.class, live::getEnabled);
    }

    @Test
    public void draggingABandSetsItsLevelAndLabelsThePresetUser() {
        turnOn();
        // band2Bar is band index 1; progress 1800 minus the 1500 offset gives 300 mB, while
        // chartValues keeps the raw 1800 and any hand drag labels the preset "User".
        drag(player.band2Bar, 1800);
        assertEquals(300, this.<Equalizer>effect("equalizer").getBandLevel((short) 1));
        assertEquals(1800f, player.chartValues[1], 0f);
        assertEquals("User", presetLabel());
    }

    @Test
    public void setBandLevelClampsToTheDeviceRange() {
        turnOn();
        // Band indexes start at 0; -2000 clamps to -1500, 2000 to 1500, and 700 is in range, so it
        // passes unchanged.
        player.setBandLevel(0, -2000);
        assertEquals(-1500, this.<Equalizer>effect("equalizer").getBandLevel((short) 0));
        player.setBandLevel(4, 2000);
        assertEquals(1500, this.<Equalizer>effect("equalizer").getBandLevel((short) 4));
        player.setBandLevel(2, 700);
        assertEquals(700, this.<Equalizer>effect("equalizer").getBandLevel((short) 2));
    }

    List<String> popupNames() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's order, which is the store's _id order, so an index here is the popup
        // row to click.
        for (int i = 0; i < player.presetListView.getAdapter().getCount(); i++) {
            names.add(((EqPreset) player.presetListView.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    void pick(String name) {
        panelClick(R.id.preset);
        int position = popupNames().indexOf(name);
        player.presetListView.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void thePresetPopupAppliesAPreset() {
        turnOn();
        panelClick(R.id.preset);
        assertTrue(popupNames().contains("Normal"));
        // Rock's row: its band 1 of 500 mB gives progress 2000, and its band 3 of -100 mB is band
        // index 2 in the effect.
        player.presetListView.performItemClick(null, popupNames().indexOf("Rock"), 0);
        idle();
        assertEquals("Rock", presetLabel());
        assertEquals(500 + 1500, player.band1Bar.getProgress());
        assertEquals(-100, this.<Equalizer>effect("equalizer").getBandLevel((short) 2));
    }

    void saveUserPreset(String name) {
        // Opens the popup, whose layout also holds the save row, reached through the list view's
        // parent.
        panelClick(R.id.preset);
        ((android.view.View) player.presetListView.getParent()).findViewById(R.id.tvsaveuser).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        MainScreenBase.findEditText(dialog).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void savingTheUserSettingUnderANameAndReplacingAnExistingOne() {
        turnOn();
        drag(player.band1Bar, 2000);
        // Band 1 at progress 2000 is 500 mB; an empty name is answered with a toast.
        saveUserPreset("");
        assertEquals("Enter a preset name", ShadowToast.getTextOfLatestToast());

        drag(player.band1Bar, 2000);
        // The same level saved as "Mine" becomes the label and a stored row with band1 500.
        saveUserPreset("Mine");
        assertEquals("Mine", presetLabel());
        assertTrue(new PresetStore(context).getPresets().stream().anyMatch(p -> p.getName().equals("Mine") && p.getBand1() == 500));

        // 2500 is 1000 mB; saving under the taken name brings a confirm dialog whose OK replaces
        // the row's bands.
        drag(player.band1Bar, 2500);
        saveUserPreset("Mine");
        AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
        replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new PresetStore(context).getPresets().stream().anyMatch(p -> p.getName().equals("Mine") && p.getBand1() == 1000));
    }

    void longPress(String name, int button, String newName) {
        panelClick(R.id.preset);
        int position = popupNames().indexOf(name);
        // Calls the long-click listener directly, since performItemClick covers only plain clicks.
        player.presetListView.getOnItemLongClickListener().onItemLongClick(player.presetListView, null, position, position);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null newName leaves the field untouched, for the delete button.
        if (newName != null) {
            MainScreenBase.findEditText(dialog).setText(newName);
        }
        // POSITIVE renames and NEUTRAL deletes, as the test below uses them.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void aLongPressRenamesOrDeletesAPreset() {
        turnOn();
        // Jazz is applied first, so renaming it must also change the label.
        pick("Jazz");
        // A taken name is refused with a toast.
        longPress("Jazz", DialogInterface.BUTTON_POSITIVE, "Rock");
        assertEquals("A preset with this name exists", ShadowToast.getTextOfLatestToast());

        longPress("Jazz", DialogInterface.BUTTON_POSITIVE, "Smooth");
        assertEquals("Smooth", presetLabel());
        assertTrue(popupNamesAfterOpen().contains("Smooth"));

        // Deleting the applied preset sets the label back to "User".
        longPress("Smooth", DialogInterface.BUTTON_NEUTRAL, null);
        assertEquals("User", presetLabel());
        assertFalse(popupNamesAfterOpen().contains("Smooth"));
    }

    List<String> popupNamesAfterOpen() {
        // The popup is reopened so the names are read after the change.
        panelClick(R.id.preset);
        return popupNames();
    }

    @Test
    public void theReverbDialogAndTheVolumeBar() {
        turnOn();
        panelClick(R.id.presetreverb);
        // Dialog item 2 is PresetReverb preset 2, MEDIUMROOM, and choosing it also enables the
        // reverb.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        idle();
        assertEquals("MEDIUM ROOM", player.reverbButton.getText().toString());
        assertEquals(2, this.<PresetReverb>effect("reverb").getPreset());
        assertTrue(this.<PresetReverb>effect("reverb").getEnabled());

        AudioManager audio = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The bar's progress is the music stream's volume directly: 5 gives 5.
        drag(player.volumeBar, 5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Zero sets the controller's muted flag as well as volume 0.
        drag(player.volumeBar, 0);
        assertTrue(player.controller.muted);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void settingsPersistForTheNextVideo() {
        turnOn();
        pick("Rock");
        panelClick(R.id.presetreverb);
        // Item 6 is the plate preset, following PresetReverb's numbering as item 2 does above.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(6);
        idle();
        drag(player.volumeBar, 6);
        // Ending the activity releases all four effects.
        controller.pause().stop().destroy();
        for (String field : List.of("equalizer", "bassBoost", "virtualizer", "reverb")) {
            assertNull(field, effect(field));
        }

        // A new panel restores Rock, PLATE, volume 6 and band 1 at progress 2000, and rebuilds the
        // equalizer at 500 mB because the effects were left on.
        openPanel();
        assertEquals("Rock", presetLabel());
        assertEquals("PLATE", player.reverbButton.getText().toString());
        assertEquals(6, player.volumeBar.getProgress());
        assertEquals(500 + 1500, player.band1Bar.getProgress());
        assertNotNull(this.<Equalizer>effect("equalizer"));
        assertEquals(500, this.<Equalizer>effect("equalizer").getBandLevel((short) 0));
    }

    @Test
    public void presetStoreRules() {
        PresetStore store = new PresetStore(context);
        // Counted from the store, so the test holds however many rows BUILT_IN has.
        int builtIn = store.getPresets().size();
        assertEquals("Normal", store.getPresets().get(0).getName());

        EqPreset mine = new EqPreset();
        mine.setName("Mine");
        mine.setBand3(200);
        store.add(mine);
        assertEquals(builtIn + 1, store.getPresets().size());
        try {
            // The same name again is rejected by the UNIQUE column.
            store.add(mine);
            throw new AssertionError("a duplicate name was added");
        } catch (SQLiteConstraintException duplicate) {
            assertTrue(duplicate.getMessage().startsWith("UNIQUE"));
        }

        mine.setBand3(-300);
        // Matches the row by mine's name "Mine"; mine's own name field stays "Mine", so the
        // renamed row is read back as ours.
        store.update(mine, "Ours");
        EqPreset ours = store.getPresets().get(builtIn);
        assertEquals("Ours", ours.getName());
        assertEquals(-300, ours.getBand3());
        try {
            store.update(ours, "Normal");
            throw new AssertionError("renamed onto an existing name");
        } catch (SQLiteConstraintException duplicate) {
            assertTrue(duplicate.getMessage().startsWith("UNIQUE"));
        }

        // Removed by ours's name "Ours"; mine would match no row now.
        store.remove(ours);
        assertEquals(builtIn, store.getPresets().size());
    }
}
