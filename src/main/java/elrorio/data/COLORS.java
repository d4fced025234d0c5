/*
 * Maps each rail line code to an Android color resource and to the name of that line's station
 * JSON file; determineLineColor turns a code string back into its constant.
 */
package elrorio.data;

import elrorio.newviews.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum COLORS {
    RD(R.color.red, "stations_red_line.json"),
    GR(R.color.green, "stations_green_line.json"),
    BL(R.color.blue, "stations_blue_line.json"),
    OR(R.color.orange, "stations_orange_line.json"),
    YL(R.color.yellow, "stations_yellow_line.json"),
    SV(R.color.silver, "stations_silver_line.json");

    private final int colorValue;
    /**
     * Not final: setFileName replaces the file name on the shared enum constant for the rest of
     * the process.
     */
    private String fileName;

    COLORS(final int color, @NotNull final String fileName) {
        this.colorValue = color;
        this.fileName = fileName;
    }

    /**
     * Compares the input exactly and case-sensitively with each constant name, so "GR" gives GR
     * while "gr", null or any other string gives null; the constant it is called on plays no part.
     */
    @Nullable
    public final COLORS determineLineColor(@Nullable final String lineColor) {

                            return RD.name().equals(lineColor) ? RD :
                                                 GR.name().equals(lineColor) ? GR :
                                                         BL.name().equals(lineColor) ? BL :
                                                                 OR.name().equals(lineColor) ? OR :
                                                                         YL.name().equals(lineColor) ? YL :
                                                                                 SV.name().equals(lineColor) ? SV :
                                                                                         null;
    }

    public final int getColorValue() {
        return colorValue;
    }

    @NotNull
    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(@NotNull final String fileName) {
        this.fileName = fileName;
    }
}
