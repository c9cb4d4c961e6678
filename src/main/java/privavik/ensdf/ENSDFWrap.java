package privavik.ensdf;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.Record;

import java.util.Vector;

/**
 * A dataset as records of workbook columns: levels with their gammas, decays and delayed
 * particles, the unplaced records, and the header. Placed gammas carry ELI, JI, ELF and JF; levels
 * in a band or sequence carry BAND or SEQ (their column-77 flag defined in a BAND(x) or SEQ(x)
 * level comment) and BANDNUM ("0", "1", ... in order of first appearance of the flag).
 */
public class ENSDFWrap {
	Header header = new Header();
	Vector<LevelWrap> levelWrapsV = new Vector<LevelWrap>();
	Vector<GammaWrap> gammaWrapsV = new Vector<GammaWrap>();
	Vector<GammaWrap> unpGammaWrapsV = new Vector<GammaWrap>();
	Vector<DecayWrap> unpDecayWrapsV = new Vector<DecayWrap>();
	Vector<DelayWrap> unpDelayWrapsV = new Vector<DelayWrap>();
	String message = "";

	public ENSDFWrap() {
	}

	public ENSDFWrap(ENSDF ens) {
		Header h = header;
		h.NUCID = ens.NUCID();
		h.DSID = ens.idRecord().get("DSID");
		h.keynumber = ens.idRecord().get("DSREF");
		h.reference = ens.idRecord().get("PUB");
		h.compiler = ens.history().get("AUT");
		h.decayType = ens.decayType();
		h.delayType = ens.delayType();
		for (String type : new java.util.LinkedHashSet<String>(java.util.Arrays.asList("", "L", "G", ens.decayType(),
				ens.delayType().isEmpty() ? "" : "D" + ens.delayType()))) {
			h.comments(type).addAll(ens.comments(type));
			h.documents(type).addAll(ens.documents(type));
		}
		if (ens.headerRecord("P") != null)
			h.parent = new ENSDFRecord(ens.headerRecord("P"));
		if (ens.headerRecord("N") != null)
			h.norm = new ENSDFRecord(ens.headerRecord("N"));
		if (ens.headerRecord("PN") != null)
			h.pn = new ENSDFRecord(ens.headerRecord("PN"));
		if (ens.headerRecord("Q") != null)
			h.QValue = new ENSDFRecord(ens.headerRecord("Q"));
		for (Gamma g : ens.unpGammasV())
			unpGammaWrapsV.add(new GammaWrap(g));
		for (Record r : ens.unpDecaysV())
			unpDecayWrapsV.add(new DecayWrap(r));
		for (Record r : ens.unpDelaysV())
			unpDelayWrapsV.add(new DelayWrap(r));
		gammaWrapsV.addAll(unpGammaWrapsV);
		for (Level lev : ens.levelsV()) {
			LevelWrap lw = new LevelWrap(lev);
			levelWrapsV.add(lw);
			for (Gamma g : lev.gammasV()) {
				GammaWrap gw = new GammaWrap(g);
				gw.FLI = g.FLI();
				lw.gammaWrapsV().add(gw);
			}
			for (Record r : lev.decaysV())
				lw.decayWrapsV().add(new DecayWrap(r));
			for (Record r : lev.delaysV())
				lw.delayWrapsV().add(new DelayWrap(r));
		}
		setPlacements();
		setBands();
		message = ens.getMessage().trim();
	}

	/**
	 * Sets ILI, ELI/JI and, where FLI points to a level, ELF/JF and the feeding gammas.
	 */
	void setPlacements() {
		gammaWrapsV.clear();
		gammaWrapsV.addAll(unpGammaWrapsV);
		for (LevelWrap lw : levelWrapsV)
			lw.feedingGammasV().clear();
		for (int i = 0; i < levelWrapsV.size(); i++) {
			LevelWrap lw = levelWrapsV.get(i);
			for (GammaWrap gw : lw.gammaWrapsV()) {
				gw.ILI = i;
				gw.put("ELI", lw.ES());
				gw.put("JI", lw.JPI());
				if (gw.FLI >= 0 && gw.FLI < levelWrapsV.size()) {
					LevelWrap f = levelWrapsV.get(gw.FLI);
					gw.put("ELF", f.ES());
					gw.put("JF", f.JPI());
					f.feedingGammasV().add(gw);
				}
				gammaWrapsV.add(gw);
			}
		}
	}

	void setBands() {
		Vector<String> bandFlags = new Vector<String>(), seqFlags = new Vector<String>(), flags = new Vector<String>();
		for (String s : header.levelComments()) {
			if (s.matches("BAND\\(.\\).*"))
				bandFlags.add(s.substring(5, 6));
			else if (s.matches("SEQ\\(.\\).*"))
				seqFlags.add(s.substring(4, 5));
		}
		for (LevelWrap lw : levelWrapsV) {
			String flag = lw.get("FLAGL");
			if (bandFlags.contains(flag))
				lw.put("BAND", flag);
			else if (seqFlags.contains(flag))
				lw.put("SEQ", flag);
			else
				continue;
			if (!flags.contains(flag))
				flags.add(flag);
			lw.put("BANDNUM", String.valueOf(flags.indexOf(flag)));
		}
	}

	public Header header() {
		return header;
	}

	public String getMessage() {
		return message;
	}

	public String decayType() {
		return header.decayType;
	}

	public String delayType() {
		return header.delayType;
	}

	public Vector<LevelWrap> levelWrapsV() {
		return levelWrapsV;
	}

	/* all gammas, unplaced ones included */
	public Vector<GammaWrap> gammaWrapsV() {
		return gammaWrapsV;
	}

	public Vector<GammaWrap> unpGammaWrapsV() {
		return unpGammaWrapsV;
	}

	public Vector<DecayWrap> unpDecayWrapsV() {
		return unpDecayWrapsV;
	}

	public Vector<DelayWrap> unpDelayWrapsV() {
		return unpDelayWrapsV;
	}

	public boolean hasGamma() {
		return gammaWrapsV.size() > 0;
	}

	public boolean hasBand() {
		for (LevelWrap lw : levelWrapsV)
			if (!lw.get("BANDNUM").isEmpty())
				return true;
		return false;
	}
}
