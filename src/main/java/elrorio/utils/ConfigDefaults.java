package elrorio.utils;

public class ConfigDefaults {
	/**
	 * Configuration Defaults goes here.
	 * Each group of configuration should be as seperate blocks.
	 */
	public static String configUrl = "http://config.devteam.example/elrorio4.0_config.json";
	public static String configFileName = "config.json";
	public static int configVersion = 11;
	
	public static String emailShareTag = "EmailShare";
}
