/*
 * Searches a level scheme, held as level wraps linked by gamma wraps, for chains of gammas that
 * lead from a start level to a fixed level. A chain moves down through a level's real gammas to
 * their final level (FLI) and up through its feeding gammas to their initial level (ILI).
 * findAllPathsToFixedLevel lists every chain depth-first; the filter methods keep chains that pass
 * the questionable or assumed gamma suppression flags in GLSCControl, or whose gammas all have a
 * numeric or asymmetric DES. The hasAny and hasGood methods only test reachability, each with its
 * own visited list. All searches share scratch fields on the instance, so calls on one finder must
 * run one at a time, after ensdfWrap and originalStartLevel are set.
 */
package glsc.base;

import ensdfparser.ensdf.Gamma;
import ensdfparser.nds.util.Str;

import java.util.HashMap;
import java.util.Vector;

/**
 * Stateful search helper; originalStartLevel is read during recursion, so it must match the level
 * the search starts from.
 */
public class GammaPathFinder {
	
	/**
	 * Level the search must never step back into; it is also kept out of the visited lists.
	 */
	LevelWrapGTOL originalStartLevel = null;
	/**
	 * Last result of either two-argument finder; the no-argument getter returns this same vector.
	 */
	Vector<GammaPathToFixedLevel> pathsToFixedLevel = new Vector<GammaPathToFixedLevel>();
	
	/**
	 * Levels entered during one findAllPathsToFixedLevel search. Entries are never removed, so a
	 * level counts as seen for the rest of that search.
	 */
	Vector<LevelWrapGTOL> tempStartLevels = new Vector <LevelWrapGTOL>();
	/**
	 * Visited list for hasAnyPathToFixedLevel0, kept separate so a reachability test does not
	 * disturb a path search.
	 */
	Vector<LevelWrapGTOL> tempStartLevels1 = new Vector <LevelWrapGTOL>();
	/**
	 * Visited list for hasGoodPathToFixedLevel0.
	 */
	Vector<LevelWrapGTOL> tempStartLevels2 = new Vector <LevelWrapGTOL>();
	
	/**
	 * Turns FLI and ILI indexes into level wraps; it must be set before any search.
	 */
	EnsdfWrapGTOL ensdfWrap = null;
	
	/**
	 * Chain from the original start to the level now being expanded. Gammas are pushed before each
	 * recursive call and popped after it.
	 */
	GammaPathToFixedLevel tempPathFromOriginalStart = null;
	/**
	 * Path keys already taken in the current search, shared across all branches.
	 */
	Vector<String> pathStrVFromOriginalStart = new Vector<String>();
	
	/**
	 * Count of re-entries into seen levels over the whole search, not per level; past 100, every
	 * further re-entry yields nothing.
	 */
	int nIterations = 0;
	
	public GammaPathFinder(EnsdfWrapGTOL ensWrap, LevelWrapGTOL startLevel){
		this.originalStartLevel = startLevel;
		this.ensdfWrap = ensWrap;
		
		this.tempStartLevels.clear();
		this.tempStartLevels1.clear();
		this.tempStartLevels2.clear();
	}
	
	public void clear(){
		this.tempStartLevels.clear();
		this.tempStartLevels1.clear();
		this.tempStartLevels2.clear();
	}
	
	public Vector<GammaPathToFixedLevel> pathsToFixedLevel(){
		return this.pathsToFixedLevel;
	}
	
	/**
	 * Uses the default of no extra digit for unity uncertainties.
	 */
	public int findMaxNDecimalsAfterDotFromAllPaths(Vector<GammaPathToFixedLevel> pathsV){
		return findMaxNDecimalsAfterDotFromAllPaths(pathsV, false);
	}
	
	/**
	 * Returns the largest number of decimals, as Str.findNDigitsAfterDot reports it, among usable
	 * gamma energies and end-level energies of the given paths. It returns -1 for an empty list or
	 * on any exception.
	 */
	public int findMaxNDecimalsAfterDotFromAllPaths(Vector<GammaPathToFixedLevel> pathsV, boolean addExtraDigitForUnityUnc){
		try{
			int nMax = -1, nTotal = 0;
			if(pathsV.size() > 0) {
				int n;
				boolean isGood;
				GammaPathToFixedLevel path;
				Gamma g;
				String es, des, des1;
				GammaWrapGTOL gw;
				LevelWrapGTOL endLevel;
				// Caches each gamma's decimal count, so a gamma shared by several paths is parsed
				// only once.
				HashMap<Gamma, Integer> processedGammaNDigitMap = new HashMap<Gamma, Integer>();
				Vector<GammaWrapGTOL> gamsV;
				for(int j = 0; j < pathsV.size(); j++) {
					path = pathsV.get(j);
					gamsV = path.gammaWrapsV();
					isGood = false;
					endLevel = path.endLevel();
					n = -1;
					// The end level's decimals are counted before its gammas are checked, so they
					// count even when the path is later rejected.
					if(endLevel.EF() > 0)	{
						n = Str.findNDigitsAfterDot(endLevel.ES());
						if(n > nMax) nMax = n;
					}
					int tempNMax = -1, tempNTotal = 0;
					HashMap<Integer, Integer> tempMap = new HashMap<Integer, Integer>();
					Integer countInt;
					for(int i = 0; i < gamsV.size(); i++){
						n = -1;
						gw = gamsV.get(i);
						g = gw.getGamma();
						es = g.ES();
						des = g.DES();
						// An adjusted energy and uncertainty replace the gamma's own only when the
						// gamma has no DES of its own.
						if(des.isEmpty() && !gw.adjustedDES().isEmpty()){
							es = gw.adjustedES();
							des = gw.adjustedDES();
						}
						if(processedGammaNDigitMap.containsKey(g)){
							isGood = true;
							n = processedGammaNDigitMap.get(g);
						}
						else{
							des1 = des.replace("+", "").replace("-", "").trim();
							// A DES is accepted if it is numeric, or if it holds both + and - and
							// is numeric once they are removed. One failing gamma rejects the
							// whole path.
							if(! (Str.isNumeric(des) || (des.contains("+") && des.contains("-") && Str.isNumeric(des1))) ) {
								isGood = false;
								break;
							}
							else{
								isGood = true;
								n = Str.findNDigitsAfterDot(es);
								processedGammaNDigitMap.put(g, n);
							}
						}
						tempNTotal++;
						// Counts DES "1" only on gammas that tie or raise the path maximum so far.
						// For example, ES values 100.5, 200.25 and 50.25 with DES 3, 1 and 1 give
						// tempNMax 2 and a count of 2 at key 2.
						if(n >= tempNMax){
							tempNMax = n;
							if(des.equals("1") && n >= 0){
								countInt = tempMap.get(n);
								if(countInt == null) tempMap.put(n, 1);
								else tempMap.put(n, countInt + 1);
							}
						}
					}
					// isGood starts false, so a path with no gammas adds no gamma digits.
					if(isGood) {
						nTotal += tempNTotal;
						if(tempNMax > nMax) nMax = tempNMax;
						int ndigits, count;
						for(Integer nc : tempMap.keySet()){
							ndigits = nc;
							count = tempMap.get(nc);
							if(ndigits == nMax){
								// The threshold is the smaller of 30% of the path's gamma count
								// and 2. In the example above, 3 gammas give a threshold of 0.9;
								// the count is 2, so with the flag set nMax goes from 2 to 3.
								if(count >= Math.min(tempNTotal * 0.3, 2) && addExtraDigitForUnityUnc) nMax++;
							}
							else if(ndigits > nMax) nMax = ndigits;
						}
					}
				}
			}
			return nMax;
		}
		catch(Exception e){
			return -1;
		}
	}
	
	/**
	 * True as soon as one full path has no gamma suppressed by the GLSCControl flags and every
	 * gamma has a usable DES. An empty path never counts.
	 */
	public boolean hasGoodPathToFixedLevelWithDEG(LevelWrapGTOL startLevel){
		try{
			this.tempStartLevels.clear();
			Vector<GammaPathToFixedLevel> pathsV = this.findAllPathsToFixedLevel(startLevel);
			if(pathsV.size() > 0) {
				boolean isGood;
				GammaPathToFixedLevel path;
				Gamma g;
				String des, des1;
				GammaWrapGTOL gw;
				Vector<GammaWrapGTOL> gamsV;
				for(int j = 0; j < pathsV.size(); j++) {
					path = pathsV.get(j);
					gamsV = path.gammaWrapsV();
					isGood = false;
					for(int i = 0; i < gamsV.size(); i++){
						gw = gamsV.get(i);
						g = gw.getGamma();
						// A non-empty q other than "?" is treated as an assumed gamma.
						if(g.q().length() > 0){
							if(g.q().equals("?")){
								if(GLSCControl.surppressQueGam){
									isGood = false;
									break;
								}
							}
							else{
								if(GLSCControl.surppressAssumedGam){
									isGood = false;
									break;
								}
							}
						}
						des = g.DES();
						des1 = des.replace("+", "").replace("-", "").trim();
						if(Str.isNumeric(des) || (des.contains("+") && des.contains("-") && Str.isNumeric(des1))) {
							isGood = true;
						}
						else{
							isGood = false;
							break;
						}
					}
					if(isGood) return true;
				}
			}
			return false;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same test as the method above, without the suppression flags.
	 */
	public boolean hasAnyPathToFixedLevelWithDEG(LevelWrapGTOL startLevel){
		try{
			this.tempStartLevels.clear();
			Vector<GammaPathToFixedLevel> pathsV = this.findAllPathsToFixedLevel(startLevel);
			if(pathsV.size() > 0) {
				boolean isGood;
				GammaPathToFixedLevel path;
				Gamma g;
				String des, des1;
				GammaWrapGTOL gw;
				Vector<GammaWrapGTOL> gamsV;
				for(int j = 0; j < pathsV.size(); j++) {
					path = pathsV.get(j);
					gamsV = path.gammaWrapsV();
					isGood = false;
					for(int i = 0; i < gamsV.size(); i++){
						gw = gamsV.get(i);
						g = gw.getGamma();
						des = g.DES();
						des1 = des.replace("+", "").replace("-", "").trim();
						if(Str.isNumeric(des) || (des.contains("+") && des.contains("-") && Str.isNumeric(des1))) {
							isGood = true;
						}
						else{
							isGood = false;
							break;
						}
					}
					if(isGood) return true;
				}
			}
			return false;
		}
		catch(Exception e){
			return false;
		}
	}	
	
	/**
	 * Keeps good paths (suppression flags applied) whose gammas all have a usable DES. Any
	 * exception returns the paths collected so far.
	 */
	public Vector<GammaPathToFixedLevel> findGoodPathsToFixedLevelWithDEG(LevelWrapGTOL startLevel){
		Vector<GammaPathToFixedLevel> out = new Vector<GammaPathToFixedLevel>();
		try{
			Vector<GammaPathToFixedLevel> pathsV = this.findGoodPathsToFixedLevel(startLevel);
			if(pathsV.size() > 0) {
				boolean isGood;
				GammaPathToFixedLevel path;
				Gamma g;
				String des, des1;
				GammaWrapGTOL gw;
				Vector<GammaWrapGTOL> gamsV;
				for(int j = 0; j < pathsV.size(); j++) {
					path = pathsV.get(j);
					gamsV = path.gammaWrapsV();
					isGood = false;
					for(int i = 0; i < gamsV.size(); i++){
						gw = gamsV.get(i);
						g = gw.getGamma();
						des = g.DES();
						des1 = des.replace("+", "").replace("-", "").trim();
						if(Str.isNumeric(des) || (des.contains("+") && des.contains("-") && Str.isNumeric(des1))) {
							isGood = true;
						}
						else{
							isGood = false;
							break;
						}
					}
					if(isGood) out.add(path);
				}
			}
		}
		catch(Exception e){}
		return out;
	}
	
	/**
	 * Applies the DES filter to every path, with no suppression flags.
	 */
	public Vector<GammaPathToFixedLevel> findAllPathsToFixedLevelWithDEG(LevelWrapGTOL startLevel){
		Vector<GammaPathToFixedLevel> out = new Vector<GammaPathToFixedLevel>();
		try{
			this.tempStartLevels.clear();
			Vector<GammaPathToFixedLevel> pathsV = this.findAllPathsToFixedLevel(startLevel);
			if(pathsV.size() > 0) {
				boolean isGood;
				GammaPathToFixedLevel path;
				Gamma g;
				String des, des1;
				GammaWrapGTOL gw;
				Vector<GammaWrapGTOL> gamsV;
				for(int j = 0; j < pathsV.size(); j++) {
					path = pathsV.get(j);
					gamsV = path.gammaWrapsV();
					isGood = false;
					for(int i = 0; i < gamsV.size(); i++){
						gw = gamsV.get(i);
						g = gw.getGamma();
						des = g.DES();
						des1 = des.replace("+", "").replace("-", "").trim();
						if(Str.isNumeric(des) || (des.contains("+") && des.contains("-") && Str.isNumeric(des1))) {
							isGood = true;
						}
						else{
							isGood = false;
							break;
						}
					}
					if(isGood) out.add(path);
				}
			}
		}
		catch(Exception e){}
		return out;
	}
	
	/**
	 * Sets the search context, stores the result in pathsToFixedLevel, and returns a new vector
	 * that holds the same path objects.
	 */
	public Vector<GammaPathToFixedLevel> findGoodPathsToFixedLevel(EnsdfWrapGTOL ensWrap, LevelWrapGTOL startLevel){
		this.originalStartLevel = startLevel;
		this.ensdfWrap = ensWrap;
		Vector<GammaPathToFixedLevel> out = new Vector<GammaPathToFixedLevel>();
		this.pathsToFixedLevel = this.findGoodPathsToFixedLevel(startLevel);
		out.addAll(this.pathsToFixedLevel);
		return out;
	}
	
	/**
	 * Drops any path that has a gamma suppressed by the flags. isGood starts true here, so a path
	 * with no gammas is kept.
	 */
	public Vector<GammaPathToFixedLevel> findGoodPathsToFixedLevel(LevelWrapGTOL startLevel){
		Vector<GammaPathToFixedLevel> out = new Vector<GammaPathToFixedLevel>();
		try{
			this.tempStartLevels.clear();
			Vector<GammaPathToFixedLevel> pathsV = this.findAllPathsToFixedLevel(startLevel);
			if(pathsV.size() > 0) {
				boolean isGood;
				GammaPathToFixedLevel path;
				Gamma g;
				GammaWrapGTOL gw;
				Vector<GammaWrapGTOL> gamsV;
				for(int j = 0; j < pathsV.size(); j++) {
					path = pathsV.get(j);
					gamsV = path.gammaWrapsV();
					isGood = true;
					for(int i = 0; i < gamsV.size(); i++){
						gw = gamsV.get(i);
						g = gw.getGamma();
						if(g.q().length() > 0){
							if(g.q().equals("?")){
								if(GLSCControl.surppressQueGam){
									isGood = false;
									break;
								}
							}
							else{
								if(GLSCControl.surppressAssumedGam){
									isGood = false;
									break;
								}
							}
						}
					}
					if(isGood) out.add(path);
				}
			}
		}
		catch(Exception e){}
		return out;
	}
	
	/**
	 * Sets the search context, stores the result in pathsToFixedLevel, and returns a new vector
	 * that holds the same path objects.
	 */
	public Vector<GammaPathToFixedLevel> findAllPathsToFixedLevel(EnsdfWrapGTOL ensWrap, LevelWrapGTOL startLevel){
		this.originalStartLevel = startLevel;
		this.ensdfWrap = ensWrap;
		Vector<GammaPathToFixedLevel> out = new Vector<GammaPathToFixedLevel>();
		this.tempStartLevels.clear();
		this.pathsToFixedLevel = this.findAllPathsToFixedLevel(startLevel);
		out.addAll(this.pathsToFixedLevel);
		return out;
	}
	
	/**
	 * Resets all per-search state before recursing. originalStartLevel is not changed here, so it
	 * must already refer to startLevel.
	 */
	public Vector<GammaPathToFixedLevel> findAllPathsToFixedLevel(LevelWrapGTOL startLevel){
		this.nIterations = 0;
		tempStartLevels.clear();
		this.pathStrVFromOriginalStart.clear();
		this.tempPathFromOriginalStart = new GammaPathToFixedLevel();
		this.tempPathFromOriginalStart.setStartLevel(startLevel);
		return this.findAllPathsToFixedLevel0(startLevel);
	}
	
	/**
	 * Depth-first step: tries each downward gamma first, then each upward one. A fixed neighbour
	 * ends a one-gamma path; any other neighbour is expanded recursively, and the sub-paths found
	 * there are merged onto the single gamma.
	 */
	private Vector<GammaPathToFixedLevel> findAllPathsToFixedLevel0(LevelWrapGTOL startLevel){
		Vector<GammaPathToFixedLevel> pathsToFixedLevel = new Vector<GammaPathToFixedLevel>();
		try{
			this.tempPathFromOriginalStart.toString();
			if(startLevel.isFixed()) return pathsToFixedLevel;
			//revisiting a level is allowed, but only up to a cap on repeated visits
			if(this.tempStartLevels.contains(startLevel)){
				nIterations++;
				if(nIterations > 100) return pathsToFixedLevel;
			}
			else if(startLevel != this.originalStartLevel) this.tempStartLevels.add(startLevel);
			LevelWrapGTOL nextLevel = null;
			GammaWrapGTOL gamWrap = null;
			GammaPathToFixedLevel gamPath = null, newPath = null;
			String pathStr;
			Vector<GammaPathToFixedLevel> tempPaths;
			for(int i = 0; i < startLevel.realGammaWrapsV().size(); i++){
				gamWrap = startLevel.realGammaWrapsV().get(i);
				// A gamma already on the chain from the original start is never used twice on the
				// same branch.
				if(this.tempPathFromOriginalStart.gammaWrapsV.contains(gamWrap)) continue;
				gamPath = new GammaPathToFixedLevel();
				gamPath.setDownward(true);
				gamPath.addGamma(gamWrap, gamPath.isDownward(), startLevel);
				int FLI = gamWrap.FLI();
				if(FLI < 0) continue;
				nextLevel = this.ensdfWrap.levelWrapAt(gamWrap.FLI());
				if(nextLevel == null) continue;
				gamPath.setStartLevel(startLevel);
				gamPath.setEndLevel(nextLevel);
				pathStr = this.tempPathFromOriginalStart.toString();
				// Key is the current chain's text plus the next level's energy. If the chain
				// prints as empty, ES 100 to ES 50 gives "100-50". Two gammas joining the same
				// pair of levels give the same key, so only the first is followed.
				if(pathStr.length() > 0) pathStr += "-" + nextLevel.ES();
				else pathStr = startLevel.ES() + "-" + nextLevel.ES();
				
				if(nextLevel.isFixed()){
					if(this.pathStrVFromOriginalStart.contains(pathStr)) continue;
					pathsToFixedLevel.add(gamPath);
					pathStrVFromOriginalStart.add(pathStr);
				}
				else{
					// A level with no outgoing gamma and exactly one feeding gamma offers no
					// further link to follow, so it is skipped.
					if(nextLevel.realGammaWrapsV().size() == 0 && nextLevel.feedingGammaWrapsV().size() == 1) continue;
					if(nextLevel == this.originalStartLevel) continue;
					if(this.pathStrVFromOriginalStart.contains(pathStr)) continue;
					pathStrVFromOriginalStart.add(pathStr);
					// Pushes the gamma before the recursive call and pops it right after, so the
					// shared chain matches the current branch again. Without the pop, later gammas
					// at this level would wrongly see it as already used.
					this.tempPathFromOriginalStart.addGamma(gamWrap, gamPath.isDownward(), startLevel);
					this.tempPathFromOriginalStart.setEndLevel(nextLevel);
					tempPaths = this.findAllPathsToFixedLevel0(nextLevel);							
					this.tempPathFromOriginalStart.removeLastGamma();
					this.tempPathFromOriginalStart.setEndLevel(startLevel);
					
					if(tempPaths.size() <= 0) continue;
					for(int j = 0; j < tempPaths.size(); j++){
						// merge may return null; those combinations are dropped.
						newPath = gamPath.merge(tempPaths.get(j));
						if(newPath != null) pathsToFixedLevel.add(newPath);
					}
				}
			}
			
			for(int i = 0; i < startLevel.feedingGammaWrapsV().size(); i++){
				gamWrap = startLevel.feedingGammaWrapsV().get(i);
				if(this.tempPathFromOriginalStart.gammaWrapsV.contains(gamWrap)) continue;
				gamPath = new GammaPathToFixedLevel();
				gamPath.setDownward(false);
				gamPath.addGamma(gamWrap, gamPath.isDownward(), startLevel);
				nextLevel = this.ensdfWrap.levelWrapAt(gamWrap.ILI());
				gamPath.setStartLevel(startLevel);
				gamPath.setEndLevel(nextLevel);
				
				pathStr = this.tempPathFromOriginalStart.toString();
				if(pathStr.length() > 0) pathStr += "-" + nextLevel.ES();
				else pathStr = startLevel.ES() + "-" + nextLevel.ES();
				
				if(nextLevel.isFixed()){
					if(this.pathStrVFromOriginalStart.contains(pathStr)) continue;
					pathsToFixedLevel.add(gamPath);
					this.pathStrVFromOriginalStart.add(pathStr);
				}
				else{
					// Mirror of the downward skip: a level with no feeding gamma and exactly one
					// real gamma is skipped.
					if(nextLevel.feedingGammaWrapsV().size() == 0 && nextLevel.realGammaWrapsV().size() == 1) continue;
					if(nextLevel == this.originalStartLevel) continue;
					if(this.pathStrVFromOriginalStart.contains(pathStr)) continue;
					this.pathStrVFromOriginalStart.add(pathStr);
					this.tempPathFromOriginalStart.addGamma(gamWrap, gamPath.isDownward(), startLevel);
					this.tempPathFromOriginalStart.setEndLevel(nextLevel);
					tempPaths = this.findAllPathsToFixedLevel0(nextLevel);							
					this.tempPathFromOriginalStart.removeLastGamma();
					this.tempPathFromOriginalStart.setEndLevel(startLevel);
					
					if(tempPaths.size() <= 0) continue;
					for(int j = 0; j < tempPaths.size(); j++){
						newPath = gamPath.merge(tempPaths.get(j));
						if(newPath != null) pathsToFixedLevel.add(newPath);
					}
				}
			}
			
			return pathsToFixedLevel;
		}
		catch(Exception e){
			e.printStackTrace();
			return pathsToFixedLevel;
		}
	}
	
	/**
	 * Starts a fresh reachability test with an empty visited list.
	 */
	public boolean hasAnyPathToFixedLevel(LevelWrapGTOL startLevel){
		this.tempStartLevels1.clear();
		return this.hasAnyPathToFixedLevel0(startLevel);
	}
	
	/**
	 * Returns true on the first fixed level reached. Levels are never removed from the visited
	 * list, so each one is expanded at most once, and a revisit returns false.
	 */
	private boolean hasAnyPathToFixedLevel0(LevelWrapGTOL startLevel){
		try{
			if(startLevel.isFixed()){
				return true;
			}
			if(this.tempStartLevels1.contains(startLevel)) return false;
			if(startLevel != this.originalStartLevel) tempStartLevels1.add(startLevel);
			LevelWrapGTOL nextLevel = null;
			GammaWrapGTOL gamWrap = null;
			for(int i = 0; i < startLevel.realGammaWrapsV().size(); i++){
				gamWrap = startLevel.realGammaWrapsV().get(i);
				nextLevel = this.ensdfWrap.levelWrapAt(gamWrap.FLI());
				if(nextLevel == null) continue;
				
				if(nextLevel.isFixed()) return true;
				else{
					if(nextLevel.realGammaWrapsV().size() == 0 && nextLevel.feedingGammaWrapsV().size() == 1) continue;
					if(nextLevel == this.originalStartLevel) continue;
					if(this.tempStartLevels1.contains(nextLevel)) continue;
					if(this.hasAnyPathToFixedLevel0(nextLevel)) return true;
				}
			}
			
			for(int i = 0; i < startLevel.feedingGammaWrapsV().size(); i++){
				gamWrap = startLevel.feedingGammaWrapsV().get(i);
				nextLevel = this.ensdfWrap.levelWrapAt(gamWrap.ILI());
				
				if(nextLevel.isFixed()) return true;
				else{
					if(nextLevel.feedingGammaWrapsV().size() == 0 && nextLevel.realGammaWrapsV().size() == 1) continue;
					if(nextLevel == this.originalStartLevel) continue;
					if(this.tempStartLevels1.contains(nextLevel)) continue;
					if(this.hasAnyPathToFixedLevel0(nextLevel)) return true;
				}
			}
			
			return false;
		}
		catch(Exception e){
			return false;
		}
	}
	
	
	/**
	 * Starts a fresh good-path reachability test.
	 */
	public boolean hasGoodPathToFixedLevel(LevelWrapGTOL startLevel){
		this.tempStartLevels2.clear();
		return this.hasGoodPathToFixedLevel0(startLevel);
	}
	
	/**
	 * Same search as hasAnyPathToFixedLevel0, but a gamma suppressed by the GLSCControl flags is
	 * treated as missing and is not followed.
	 */
	private boolean hasGoodPathToFixedLevel0(LevelWrapGTOL startLevel){
		try{
			if(startLevel.isFixed()){
				return true;
			}
			if(this.tempStartLevels2.contains(startLevel)) return false;
			if(startLevel != this.originalStartLevel) tempStartLevels2.add(startLevel);
			LevelWrapGTOL nextLevel = null;
			GammaWrapGTOL gamWrap = null;
			for(int i = 0; i < startLevel.realGammaWrapsV().size(); i++){
				gamWrap = startLevel.realGammaWrapsV().get(i);
				Gamma g = gamWrap.getGamma();
				if(g.q().length() > 0){
					if(g.q().equals("?")){
						if(GLSCControl.surppressQueGam) continue;
					}
					else if(GLSCControl.surppressAssumedGam) continue;
				}					
				
				nextLevel = this.ensdfWrap.levelWrapAt(gamWrap.FLI());
				if(nextLevel == null) continue;
				
				if(nextLevel.isFixed()) return true;
				else{
					if(nextLevel.realGammaWrapsV().size() == 0 && nextLevel.feedingGammaWrapsV().size() == 1) continue;
					if(nextLevel == this.originalStartLevel) continue;
					if(this.tempStartLevels2.contains(nextLevel)) continue;
					if(this.hasGoodPathToFixedLevel0(nextLevel)) return true;
				}
			}
			
			for(int i = 0; i < startLevel.feedingGammaWrapsV().size(); i++){
				gamWrap = startLevel.feedingGammaWrapsV().get(i);
				Gamma g = gamWrap.getGamma();
				if(g.q().length() > 0){
					if(g.q().equals("?")){
						if(GLSCControl.surppressQueGam) continue;
					}
					else if(GLSCControl.surppressAssumedGam) continue;
				}	
				
				nextLevel = this.ensdfWrap.levelWrapAt(gamWrap.ILI());
				
				if(nextLevel.isFixed()) return true;
				else{
					if(nextLevel.feedingGammaWrapsV().size() == 0 && nextLevel.realGammaWrapsV().size() == 1) continue;
					if(nextLevel == this.originalStartLevel) continue;
					if(this.tempStartLevels2.contains(nextLevel)) continue;
					if(this.hasGoodPathToFixedLevel0(nextLevel)) return true;
				}
			}
			
			return false;
		}
		catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Sets the level that recursive searches refuse to re-enter and keep out of their visited
	 * lists.
	 */
	public void setOriginalStartLevel(LevelWrapGTOL lev){
		this.originalStartLevel = lev;
	}
	
	/**
	 * Forces the first step through startGamma. It goes down to the FLI level if the gamma is one
	 * of startLevel's real gammas, up to the ILI level if it feeds startLevel, and returns false
	 * otherwise.
	 */
	public boolean hasAnyPathToFixedLevel(LevelWrapGTOL startLevel, GammaWrapGTOL startGamma){
		try{
			LevelWrapGTOL nextLevel = null;
			if(startLevel.realGammaWrapsV.contains(startGamma)) nextLevel = this.ensdfWrap.levelWrapAt(startGamma.FLI());
			else if(startLevel.feedingGammaWrapsV.contains(startGamma)) nextLevel = this.ensdfWrap.levelWrapAt(startGamma.ILI());
			else return false;
			this.tempStartLevels1.clear();
			// startLevel is seeded as visited, so the search does not come back through it.
			this.tempStartLevels1.add(startLevel);
			return this.hasAnyPathToFixedLevel0(nextLevel);
		}
		catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Only the gammas beyond nextLevel are tested against the suppression flags, not startGamma
	 * itself.
	 */
	public boolean hasGoodPathToFixedLevel(LevelWrapGTOL startLevel, GammaWrapGTOL startGamma){
		try{
			LevelWrapGTOL nextLevel = null;
			if(startLevel.realGammaWrapsV.contains(startGamma)) nextLevel = this.ensdfWrap.levelWrapAt(startGamma.FLI());
			else if(startLevel.feedingGammaWrapsV.contains(startGamma)) nextLevel = this.ensdfWrap.levelWrapAt(startGamma.ILI());
			else return false;
			this.tempStartLevels2.clear();
			// As above, startLevel is seeded as visited.
			this.tempStartLevels2.add(startLevel);
			return this.hasGoodPathToFixedLevel0(nextLevel);
		}
		catch(Exception e){
			return false;
		}
	}
	
}
