/*
 * Reports, as a bit mask, which BIOS images exist only under their alternative file names in the
 * system folder below AllSetting.systemPath.
 */
package com.aldetro.drasticcn.Mobel;

import java.io.File;

public class ImportBIOS {

    public static final int getBiosBin() {
        // Bit 1 is set when the arm7 image exists only as drastic_bios_arm7.bin, and bit 2
        // likewise for arm9. A null path, a missing folder or present nds_bios files give 0, so
        // both alternatives alone yield 3.
        int q = 0;
        if (AllSetting.systemPath != null) {
            File systemPathf = new File(AllSetting.systemPath + "/system");
            if (systemPathf.exists()) {
                if (new File(systemPathf.getAbsolutePath() + "/nds_bios_arm7.bin").exists() == false)
                    if (new File(systemPathf.getAbsolutePath() + "/drastic_bios_arm7.bin").exists())
                        q |= 1;
                if (new File(systemPathf.getAbsolutePath() + "/nds_bios_arm9.bin").exists() == false)
                    if (new File(systemPathf.getAbsolutePath() + "/drastic_bios_arm9.bin").exists())
                        q |= 2;
            }
        }
        return q;
    }

}
