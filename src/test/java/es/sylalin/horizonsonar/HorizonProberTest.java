/*
 * Calls getHorizonProber twice and checks that each prober has a probe table and that the two
 * tables are distinct objects, not one shared instance.
 */
package es.sylalin.horizonsonar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.hoho.android.usbserial.driver.UsbSerialProber;

import org.junit.Test;

public class HorizonProberTest {

    @Test
    public void eachProberIsBuiltOnANewProbeTable() {
        UsbSerialProber first = HorizonProber.getHorizonProber();
        UsbSerialProber second = HorizonProber.getHorizonProber();
        assertNotNull(first.getProbeTable());
        assertNotSame(first.getProbeTable(), second.getProbeTable());
    }
}
