package elrorio.tracking;

/**
 * Names of the tracked actions.
 */
public enum ViewName {
    STATION_ON_MAP_CLICK
}
