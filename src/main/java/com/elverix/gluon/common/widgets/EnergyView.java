/*
 * Shows an energy value from 0 to 100 as five icons, each full, half or empty, at 20 points per
 * icon; values outside that range are clamped first.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.gluon.R;

public class EnergyView extends LinearLayout {
    private ImageView[] energyIcons;
    private int levelCount;

    public EnergyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        levelCount = 5;
        energyIcons = new ImageView[levelCount];
        LayoutInflater.from(getContext()).inflate(R.layout.view_energy, this);
        energyIcons[0] = findViewById(R.id.energy_1);
        energyIcons[1] = findViewById(R.id.energy_2);
        energyIcons[2] = findViewById(R.id.energy_3);
        energyIcons[3] = findViewById(R.id.energy_4);
        energyIcons[4] = findViewById(R.id.energy_5);
    }

    public void setEnergy(int energy) {
        if (energy < 0) {
            energy = 0;
        }
        if (energy > 100) {
            energy = 100;
        }
        // Each 20 points fill one icon. A remainder above 10 rounds up to another full icon, and a
        // remainder from 1 to 10 shows one half icon. Example: 57 gives 2 full and remainder 17,
        // so 3 full and 2 empty; 45 gives 2 full, 1 half and 2 empty; 100 gives 5 full.
        int fullLevel = energy / 20;
        int sub = energy % 20;
        if (sub > 10) {
            fullLevel += 1;
        }
        int halfLevel = 0;
        if (sub != 0 && sub <= 10) {
            halfLevel = 1;
        }
        int level = 0;
        while (level < fullLevel) {
            energyIcons[level].setImageResource(R.drawable.ic_energy_full);
            level++;
        }
        // Index just past the half icon, if there is one. It never exceeds 5, because a half icon
        // needs a remainder and a remainder caps full icons at 4.
        int fullEnd = level + halfLevel;
        if (level < fullEnd) {
            energyIcons[level].setImageResource(R.drawable.ic_energy_half);
        }
        while (fullEnd < levelCount) {
            energyIcons[fullEnd].setImageResource(R.drawable.ic_energy_empty);
            fullEnd++;
        }
    }
}
