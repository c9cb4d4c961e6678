package ensdfparser.nds.control;

/**
 * Settings for NDS publication.
 */
public class NDSControl {
	/* month of the NDS issue that the evaluation policy follows, e.g. "January"; blank if none */
	public static String NDSIssueMonthForPolicy = "";
}
