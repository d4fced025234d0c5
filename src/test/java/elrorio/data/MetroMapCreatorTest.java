/*
 * Builds the metro map from the station files on the class path and checks how a station served by
 * two codes is merged under its name. The merged station keeps the first code, lists both codes,
 * and unions the lines and neighbours of each. Also checks line ends and that an empty station
 * array gives a line with no ends.
 */
package elrorio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import elrorio.newviews.ElroRio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class MetroMapCreatorTest {

    @Test
    public void transferStationMergesNeighboursAndLinesOfEveryLine() {
        // test mode: the station files are read from the class path
        MetroMapCreator creator = new MetroMapCreator(ElroRio.instance, true);
        creator.createMetroMap();
        MetroMap map = creator.getMap();

        StationItem metroCenter = map.getStationNameMap().get("Metro Center");
        assertEquals("A01", metroCenter.getCode());
        // Both codes of the transfer station, A01 before C01.
        assertEquals(Arrays.asList("A01", "C01"), metroCenter.getStationCodes());
        assertEquals(new LinkedHashSet<>(Arrays.asList("RD", "BL", "OR", "SV")), metroCenter.getLineCodes());
        assertEquals(new LinkedHashSet<>(Arrays.asList("Farragut North", "Gallery Pl-Chinatown", "McPherson Square", "Federal Triangle")),
                metroCenter.getAdjacentStations());
        // The merged station holds its neighbours' codes alongside their names.
        assertEquals(new LinkedHashSet<>(Arrays.asList("A02", "B01", "C02", "D01")), metroCenter.getAdjacentStationsCodes());

        // each code keeps the lines of the first file that holds it
        assertEquals(new LinkedHashSet<>(Arrays.asList("BL", "OR", "SV")), map.getStationCodeMap().get("C01").getLineCodes());

        Line red = map.getLinesMap().get("RD");
        assertEquals("Shady Grove", red.getFrom().getName());
        assertEquals("Glenmont", red.getTo().getName());
        // Six lines are read in all.
        assertEquals(6, map.getLinesMap().size());
        // a line end has one neighbour
        assertEquals(new LinkedHashSet<>(Arrays.asList("Rockville")), map.getStationNameMap().get("Shady Grove").getAdjacentStations());
    }

    @Test
    public void emptyLineHasNoEnds() {
        // loadLine is called directly with no stations, so there is neither a first nor a last
        // station to use as an end.
        Line line = new MetroMapCreator(ElroRio.instance, true).loadLine("RD", new StationItem[0]);
        assertNull(line.getFrom());
        assertNull(line.getTo());
        assertTrue(line.getStations().length == 0);
    }
}
