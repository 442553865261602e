/*
 * Holds one plan's progress numbers. toJson writes them under the keys that PlanHistoryAdapter
 * reads back; if a put throws, the fields added so far are kept and that partial object is
 * returned.
 */
package app.planhistory;

import org.json.JSONObject;

public final class PlanProgress {
	
	public long startTime;
	public long endTime;
	public int totalTrainings;
	public int doneTrainings;
	public int lostTrainings;
	public int timeZoneOffset;
		
	public PlanProgress() {
	}
	
	public final String toJson() {
		JSONObject result = new JSONObject();
		try {
			result.put("starttime", startTime);
			result.put("endtime", endTime);
			result.put("totaltrainings", totalTrainings);
			result.put("donetrainings", doneTrainings);
			result.put("losttrainings", lostTrainings);
			result.put("tzo", timeZoneOffset);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result.toString();
	}
}
