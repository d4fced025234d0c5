/*
 * Holds a line's stations; data-class equality compares the array by reference.
 */
package elrorio.data

data class TrainLine(val Stations: Array<StationItem>)
