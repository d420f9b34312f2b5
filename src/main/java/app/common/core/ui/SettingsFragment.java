/*
 * Shows a seek bar and a label for the joystick step, and writes every change straight into
 * Configuration and saves it.
 */
package app.common.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fake.gps.location.R;
import fake.gps.location.base.Configuration;

/**
 * Sets the joystick step, Configuration.joystickDistance.
 */
public class SettingsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private TextView label;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        label = view.findViewById(R.id.joystick_distance_label);
        SeekBar seekBar = view.findViewById(R.id.joystick_distance);
        // The saved value is set before the listener is attached, so opening the screen does not
        // cause a save.
        seekBar.setProgress(Configuration.joystickDistance);
        seekBar.setOnSeekBarChangeListener(this);
        showDistance();
        return view;
    }

    private void showDistance() {
        label.setText(getString(R.string.joystick_distance, Configuration.joystickDistance));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for each change, whether from the user or from setProgress, so every value passed
        // during a drag is saved.
        Configuration.joystickDistance = progress;
        Configuration.saveSettings(requireContext());
        showDistance();
    }

    /**
     * Nothing happens when a drag starts or ends, because onProgressChanged has already saved each
     * value.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
