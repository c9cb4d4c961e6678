package glsc.base;

/**
 * Switches of the gamma path search: paths through a questionable ("?") or assumed gamma are
 * dropped when set.
 */
public class GLSCControl {
	/**
	 * Static, so both switches hold for every search in the process; both default off.
	 */
	public static boolean surppressQueGam = false;
	public static boolean surppressAssumedGam = false;
}
