/*
 * Builds a usb-serial prober around a newly created, empty probe table; each call makes a new
 * prober and table.
 */
package es.sylalin.horizonsonar;

import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialProber;

public class HorizonProber {

    public static UsbSerialProber getHorizonProber() {
        return new UsbSerialProber(getHorizonProbeTable());
    }

    public static ProbeTable getHorizonProbeTable() {
        return new ProbeTable();
    }
}
