package ensdfparser.ensdf;

/**
 * The nuclide of a dataset, from its NUCID such as " 60NI" or "254NO".
 */
public class Nucleus {
	/**
	 * "NN" holds index 0 so that H is 1; the index of a symbol is its Z.
	 */
	private static final String ELEMENTS = "NN H HE LI BE B C N O F NE NA MG AL SI P S CL AR K CA SC TI V CR MN FE CO NI CU ZN "
			+ "GA GE AS SE BR KR RB SR Y ZR NB MO TC RU RH PD AG CD IN SN SB TE I XE CS BA LA CE PR ND PM SM EU GD TB DY "
			+ "HO ER TM YB LU HF TA W RE OS IR PT AU HG TL PB BI PO AT RN FR RA AC TH PA U NP PU AM CM BK CF ES FM MD NO "
			+ "LR RF DB SG BH HS MT DS RG CN NH FL MC LV TS OG";
	private int A = 0;
	private String En = "";

	public Nucleus(String nucid) {
		String s = nucid.trim();
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		// With no leading digits, A stays 0.
		if (i > 0)
			A = Integer.parseInt(s.substring(0, i));
		En = s.substring(i);
		if (En.length() > 0)
			En = En.substring(0, 1).toUpperCase() + En.substring(1).toLowerCase();
	}

	public int A() {
		return A;
	}

	public String En() {
		return En;
	}

	/**
	 * Atomic number of an element symbol (case ignored), -1 if unknown.
	 */
	public static int Z(String en) {
		// "" and unknown symbols give -1.
		return java.util.Arrays.asList(ELEMENTS.split(" ")).indexOf(en.trim().toUpperCase());
	}

	public int Z() {
		return Z(En);
	}
}
