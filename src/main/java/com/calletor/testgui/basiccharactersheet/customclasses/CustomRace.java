/*
 * Holds one race definition read from a JSON object by importCustomRaceAsJSONObject and written
 * back by getCustomRaceAsJSON, which uses the same keys. CustomSubRace reuses that import and
 * export, adds the parent race key, and copies only some tags into its own output.
 * AbilityScoreBonus stores six per-ability values, indexed in the order of abilityStrings, either
 * as a fixed bonus or as a "selectN" choice. The shared abilityStrings array is what ties JSON
 * keys to array slots, so its order must match every bonus array.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRace implements Comparable<CustomRace> {

	/**
	 * Index order here is the slot order of every AbilityScoreBonus.bonus array and of the indices
	 * passed to getResult.
	 */
	static String[] abilityStrings = new String[]{
			"strength",
			"dexterity",
			"constitution",
			"intelligence",
			"wisdom",
			"charisma",
	};

	/**
	 * When true, the stored abilityscores list is ignored by getAbilityScores and by the exporter.
	 */
	boolean basicScores = false;
	String name = "";
	String displayName = "";
	List<AbilityScoreBonus> abilityscores = new ArrayList<>();
	int speed = 0;
	List<String> languages = new ArrayList<>();
	List<CustomClass.ClassLevel> levels = new ArrayList<>();
	boolean noArmor = false;
	boolean defaultRace = false;

	@Override
	public int compareTo(CustomRace another) {
		// A null argument compares as equal; otherwise the display name is used when set, so
		// sorting follows what the user sees.
		if(another == null) return 0;
		return this.getName().compareTo(another.getName());
	}

	public void addAbilityScoreBonus(AbilityScoreBonus bonus) {
		// The bonus parser returns null for unusable data, so nulls are dropped here rather than
		// stored.
		if(bonus != null) {
			abilityscores.add(bonus);
		}
	}

	public String getName() {
		if(!displayName.isEmpty()) return displayName;
		else return name;
	}

	public List<AbilityScoreBonus> getAbilityScores() {
		// A new list is built on each call in this case, so changes made to the returned list are
		// not kept.
		if(basicScores) return AbilityScoreBonus.getBasicScores();
		else return abilityscores;
	}

	public boolean importCustomRaceAsJSONObject(JSONObject race) throws JSONException {
		// The lists are reset first so that importing into a reused object does not add to earlier
		// entries.
		abilityscores = new ArrayList<>();
		languages = new ArrayList<>();
		levels = new ArrayList<>();
		try{
			// An object whose only key is "license" is the one case that returns true, and no race
			// fields are read from it.
			if(race.length() == 1 && race.has("license")) return true;
			else {
				// getString throws when "name" is missing; that exception is rethrown below, after
				// the lists have already been cleared.
				name = race.getString("name");
				// optString yields an empty string when the key is absent, which makes getName
				// fall back to name.
				displayName = race.optString("displayname");
				defaultRace = race.optBoolean("default", false);
				speed = race.optInt("speed");
				// The assignment stores the flag and, when it is true, skips parsing any explicit
				// bonuses.
				if(!(basicScores = race.optBoolean("basicscores", false))) {
					// Bonuses may be given as one object or as an array of objects; any other type
					// is ignored.
					Object abilitiesRawData = race.opt("abilityscorebonuses");
					if(abilitiesRawData instanceof JSONObject) {
						addAbilityScoreBonus(AbilityScoreBonus.parseJSONObjectIntoAbilityScoreBonus((JSONObject)abilitiesRawData));
					}
					else if(abilitiesRawData instanceof JSONArray) {
						for(int j = 0; j < ((JSONArray) abilitiesRawData).length(); j++) {
							addAbilityScoreBonus(AbilityScoreBonus.parseJSONObjectIntoAbilityScoreBonus(((JSONArray) abilitiesRawData).getJSONObject(j)));
						}
					}
				}
				noArmor = race.optBoolean("noarmor", false);
				Object languageRequirements = race.opt("languages");
				if(languageRequirements instanceof String) {
					languages.add((String)languageRequirements);
				}
				else if(languageRequirements instanceof JSONArray) {
					for(int j = 0; j < ((JSONArray)languageRequirements).length(); j++) {
						Object aLang = ((JSONArray)languageRequirements).opt(j);
						if(aLang instanceof String)
							languages.add((String)aLang);
						// other entry types are skipped
					}
				}
				Object languageChoices = race.opt("languagechoices");
				if(languageChoices instanceof JSONObject){
					// language choices are not handled
				}
				else if(languageChoices instanceof JSONArray) {
					// language choices are not handled
				}
				// The "level" object is handed to CustomClass, which fills levels by level number.
				JSONObject levelData = race.optJSONObject("level");
				if(levelData != null) {
					CustomClass.parseJSONObjectAndFillLevelsList(levelData, levels);
				}
				// Top-level "features" are added as level 1 after the "level" parse, and only when
				// they produce something.
				Object abilitiesAtLevel = race.opt("features");
				if(abilitiesAtLevel != null) {
					CustomClass.ClassLevel openingAbilities = CustomClass.ClassLevel.parseObjectIntoClassLevel(1, abilitiesAtLevel);
					if(!openingAbilities.isEmpty()) {
						levels.add(openingAbilities);
					}
				}
			}
		}
		catch(JSONException e) {
			// JSON errors reach the caller; any other exception is swallowed, leaving the fields
			// partly filled and returning false.
			throw e;
		}
		catch(Exception e) {
			// other errors are ignored
		}
		return false;
	}

	/**
	 * Flags and speed are written as strings; the importer reads them back because org.json's
	 * optBoolean and optInt convert string values.
	 */
	public JSONObject getCustomRaceAsJSON() {
		JSONObject outputRace = new JSONObject();
		try {
			outputRace.put("name", name);
			if(!displayName.isEmpty()) {
				outputRace.put("displayname", displayName);
			}
			if(defaultRace) {
				outputRace.put("default", "true");
			}
			if(basicScores) {
				outputRace.put("basicscores", "true");
			}
			else if(abilityscores.size() > 0) {
				JSONArray abilityScoresData = new JSONArray();
				for(int j = 0; j < abilityscores.size(); j++) {
					JSONObject abilityItem = abilityscores.get(j).getAbilityScoreBonusAsJSON();
					abilityScoresData.put(abilityItem);
				}
				outputRace.put("abilityscorebonuses", abilityScoresData);
			}
			// A speed of 0 is omitted, which matches the importer's default of 0.
			if(speed > 0) {
				outputRace.put("speed", Integer.toString(speed));
			}
			// add "noarmor"
			if(noArmor) {
				outputRace.put("noarmor", "true");
			}
			if(languages.size() > 0) {
				JSONArray languageData = new JSONArray(languages);
				outputRace.put("languages", languageData);
			}
			if(levels.size() > 0) {
				// A single level-1 entry is written in the compact "features" form, which the
				// importer turns back into level 1. Any other set, e.g. levels 1 and 3, becomes
				// {"1":[...],"3":[...]}.
				if(levels.size() == 1 && levels.get(0).level == 1) {
					JSONArray levelOneFeatures = new JSONArray();
					for(int j = 0; j < levels.get(0).features.size(); j++) {
						JSONObject featureData = levels.get(0).features.get(j).getCustomFeatureAsJSON();
						levelOneFeatures.put(featureData);
					}
					if(levelOneFeatures.length() > 0) {
						outputRace.put("features", levelOneFeatures);
					}
				}
				else {
					JSONObject levelData = new JSONObject();
					JSONArray allLevels = null;
					for(int j = 0; j < levels.size(); j++) {
						// Level -1 entries are written under "all"; when several exist, only the
						// last one is kept.
						if(levels.get(j).level == -1) {
							allLevels = new JSONArray();
							for(int k = 0; k < levels.get(j).features.size(); k++) {
								JSONObject featureData = levels.get(j).features.get(k).getCustomFeatureAsJSON();
								allLevels.put(featureData);
							}
						}
						else {
							JSONArray thisLevelFeatures = new JSONArray();
							for(int k = 0; k < levels.get(j).features.size(); k++) {
								JSONObject featureData = levels.get(j).features.get(k).getCustomFeatureAsJSON();
								thisLevelFeatures.put(featureData);
							}
							levelData.put(Integer.toString(levels.get(j).level), thisLevelFeatures);
						}
					}
					if(allLevels != null) {
						levelData.put("all", allLevels);
					}
					if(levelData.length() > 0) {
						outputRace.put("level", levelData);
					}
				}
			}
		}
		catch(JSONException e) {
			// ignored
		}
		// A JSON error is ignored, so a partly filled object may be returned.
		return outputRace;
	}

	/**
	 * Adds the name of the parent race ("race") and a useracename flag to a race definition.
	 */
	public static class CustomSubRace extends CustomRace implements Comparable<CustomRace> {

		String race = "";
		boolean useRaceName = false;

		@Override
		public int compareTo(CustomRace another) {
			if(another == null || !(another instanceof CustomSubRace)) return 0;
			else {
				// A subrace whose name equals its race, ignoring case, sorts ahead of the rest.
				// For race "elf", the subrace named "elf" sorts before "high elf".
				if(this.name.equalsIgnoreCase(race) && !another.name.equalsIgnoreCase(((CustomSubRace)another).race)) return -1;
				if(another.name.equalsIgnoreCase(((CustomSubRace)another).race) && !this.name.equalsIgnoreCase(race)) return 1;
				else return this.getName().compareTo(another.getName());
			}
		}

		public boolean importCustomSubRaceAsJSONObject(JSONObject subrace) throws JSONException
		{
			// A missing "race" key throws here, before any base fields are changed.
			race = subrace.getString("race");
			useRaceName = subrace.optBoolean("useracename", false);
			return super.importCustomRaceAsJSONObject(subrace);
		}

		public JSONObject getCustomSubRaceAsJSON() {
			// Built from the base export, but only a fixed set of tags is copied, so default,
			// basicscores and noarmor are not written for subraces.
			JSONObject outputSubRace = getCustomRaceAsJSON();
			JSONObject resultSubRace = new JSONObject();
			try {
				resultSubRace.put("name", outputSubRace.get("name"));
				if(outputSubRace.has("displayname")) {
					resultSubRace.put("displayname", outputSubRace.get("displayname"));
				}
				resultSubRace.put("race", race);
				if(useRaceName) {
					resultSubRace.put("useracename", "true");
				}
				String[] possibleTags = new String[]{
						"abilityscorebonuses",
						"speed",
						"languages",
						"features",
						"level",
				};
				for(int j = 0; j < possibleTags.length; j++) {
					// copy whatever is present
					if(outputSubRace.has(possibleTags[j])) {
						resultSubRace.put(possibleTags[j], outputSubRace.get(possibleTags[j]));
					}
				}
			}
			catch(JSONException e) {
				// ignored
			}
			return resultSubRace;
		}
	}

	public static class AbilityScoreBonus {

		/**
		 * Six values in abilityStrings order. When choices is 0 they all apply; when it is N, the
		 * player picks N of the nonzero slots.
		 */
		int[] bonus;
		int choices;

		public AbilityScoreBonus() {
			bonus = new int[]{0,0,0,0,0,0};
			choices = 0;
		}

		/**
		 * Fixed ability keys take priority; any select key is ignored once one of them is found.
		 * Otherwise the first of select1 to select5 is used. For example,
		 * {"select2":[{"strength":1},{"dexterity":1}]} gives choices 2 and bonus [1,1,0,0,0,0].
		 * The result is null when no key matches or the select value is not an array.
		 */
		public static AbilityScoreBonus parseJSONObjectIntoAbilityScoreBonus(JSONObject inputObject){
			AbilityScoreBonus newScoreBonus = new AbilityScoreBonus();
			boolean foundInitialBonus = false;
			for(int j = 0; j < abilityStrings.length; j++) {
				if(inputObject.has(abilityStrings[j])) {
					foundInitialBonus = true;
					newScoreBonus.bonus[j] = inputObject.optInt(abilityStrings[j]);
				}
			}
			if(!foundInitialBonus) {
				for(int j = 1; j < 6; j++) {
					if(inputObject.has("select" + Integer.toString(j))) {
						newScoreBonus.choices = j;
						JSONArray bonusSelections = inputObject.optJSONArray("select" + Integer.toString(j));
						if(bonusSelections == null) {
							return null;
						}
						else {
							for(int k = 0; k < bonusSelections.length(); k++) {
								JSONObject aScoreBonus = bonusSelections.optJSONObject(k);
								if(aScoreBonus != null) {
									for(int m = 0; m < abilityStrings.length; m++) {
										if(aScoreBonus.has(abilityStrings[m])) {
											newScoreBonus.bonus[m] = aScoreBonus.optInt(abilityStrings[m]);
										}
									}
								}
							}
						}
						return newScoreBonus;
					}
				}
				return null;  // found no ability score choices
			}
			return newScoreBonus;
		}

		/**
		 * Mirrors the parser: each nonzero slot becomes its own one-key object in the selectN
		 * array, and zero slots are left out.
		 */
		public JSONObject getAbilityScoreBonusAsJSON() {
			JSONObject scoreBonus = new JSONObject();
			if(choices > 0) {
				JSONArray bonusChoices = new JSONArray();
				try {
					for(int k = 0; k < 6; k++) {
						if(bonus[k] != 0) {
							try {
								JSONObject aChoice = new JSONObject();
								aChoice.put(abilityStrings[k], Integer.toString(bonus[k]));
								bonusChoices.put(aChoice);
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
						}
					}
					scoreBonus.put("select" + Integer.toString(choices), bonusChoices);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				for(int k = 0; k < 6; k++) {
					if(bonus[k] != 0) {
						try {
							scoreBonus.put(abilityStrings[k], Integer.toString(bonus[k]));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return scoreBonus;
		}

		// adds another fixed bonus into this one; bonuses with choices are left alone
		public void combine(AbilityScoreBonus other) {
			// Merging happens only when both bonuses are fixed; if either has choices, nothing
			// changes.
			if(this.choices == 0 && other.choices == 0) {
				for(int j = 0; j < 6; j++) {
					bonus[j] += other.bonus[j];
				}
			}
		}

		/**
		 * Only the values are checked; choices does not count.
		 */
		public boolean isEmpty() {
			for(int j = 0; j < 6; j++) {
				if(bonus[j] != 0) return false;
			}
			return true;
		}

		public int getCount() {
			int bonusCount = 0;
			for(int j = 0; j < 6; j++) {
				if(bonus[j] != 0) bonusCount++;
			}
			return bonusCount;
		}

		/**
		 * Returns the one nonzero value shared by all slots, or 0 if every slot is 0. If the slots
		 * hold different nonzero values, e.g. [2,0,1,0,0,0], it returns -9994.
		 */
		public int getSingleBonus() {
			int commonBonus = 0;
			for(int j = 0; j < 6; j++) {
				if(commonBonus == 0) {
					if(bonus[j] != 0) commonBonus = bonus[j];
				}
				else if(bonus[j] != 0 && bonus[j] != commonBonus) {
					return -9994;
				}
			}
			return commonBonus;
		}

		public int[] getResult(List<Integer> selections){
			// A fixed bonus returns the internal array itself, not a copy.
			if(choices == 0) return bonus;
			else {
				int[] stats = new int[]{0,0,0,0,0,0};
				for (int j = 0; j < 6; j++) {
					// Selections hold slot indices; j is boxed to Integer, so contains matches
					// them. With bonus all 1s and selections [0,4], the result is [1,0,0,0,1,0].
					if (selections.contains(j)) {
						stats[j] += bonus[j];
					}
				}
				return stats;
			}
		}

		public static List<AbilityScoreBonus> getBasicScores() {
			// a +1 to two chosen abilities and a +1 to one chosen ability
			List<AbilityScoreBonus> basicScores = new ArrayList<AbilityScoreBonus>();
			// New objects are built on every call, so callers can change them freely.
			AbilityScoreBonus twoOfSix = new AbilityScoreBonus();
			twoOfSix.bonus = new int[]{1,1,1,1,1,1};
			twoOfSix.choices = 2;
			AbilityScoreBonus oneOfSix = new AbilityScoreBonus();
			oneOfSix.bonus = new int[]{1,1,1,1,1,1};
			oneOfSix.choices = 1;
			basicScores.add(twoOfSix);
			basicScores.add(oneOfSix);
			return basicScores;
		}
	}
}
