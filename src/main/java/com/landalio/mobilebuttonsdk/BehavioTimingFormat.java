/*
 * Collects input events for registered targets and turns them into one JSON packet string.
 * Subclasses register targets by id, feed events through recordEvent, and call toJsonString to
 * build the packet. reset drops all registrations, while clearTargetData keeps them and only
 * empties the recorded events. Each target owns a TargetData that holds its events and, for
 * anonymous targets, a remap of raw indexes, plus a PendingCounter that key-up events raise and
 * the decrement and reset methods lower. The packet is a header array, then one array per target
 * in ascending id order, then the caller's extension data. Event statistics go out as tagged
 * arrays, and values that are missing or zero are counted per target instead.
 */
package com.landalio.mobilebuttonsdk;

import android.util.SparseArray;

import com.landalio.mobilesdk.format.FilteredValues;
import com.landalio.mobilesdk.format.HeaderArrayValues;
import com.landalio.mobilesdk.utils.Statistics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehavioTimingFormat
{
	/**
	 * Event type codes, written as the first element of each serialized event. TYPE_KEY_UP also
	 * drives pending counting and the release of anonymous indexes in recordEvent.
	 */
	public static final int TYPE_KEY_DOWN = 0;
	public static final int TYPE_KEY_UP = 1;
	
	/**
	 * registerTarget accepts only these two type strings. The chosen one is written as the first
	 * element of the target's field array and of its filtered-values entry.
	 */
	public static final String TARGET_TYPE_NORMAL = "f";
	public static final String TARGET_TYPE_ANONYMOUS = "fa";

    /**
     * Written as the version entry of the custom header object.
     */
    public static final String VERSION = "1.9.2.5";
    /**
     * Third element of the packet's header array. It starts with only model and version, and
     * clearCustomHeaderVariables rebuilds it, which drops any other entries added to it.
     */
    JSONObject customHeaders = createCustomHeaders();
    /**
     * When true, each statistic array is tagged with an integer code from 0 to 20 instead of a
     * string key. The same flag is passed on when building the filtered-values result.
     */
    private boolean compactFormat = false;
    
    /**
     * A sensor enabled here is announced once in the header's ms list, and its per-event
     * statistics are then not serialized. A sensor left disabled has its per-event statistics
     * written whenever all three axes have samples.
     */
    protected boolean accelerometerEnabled = false;
    protected boolean gyroscopeEnabled = false;

    /**
     * Per-target state: name, type, the events recorded since the last clear and, for anonymous
     * targets, the mapping from raw indexes to sequential ones.
     */
    static final class TargetData
    {
        private final String name;
        private final String type;
        
        /**
         * Events in the order they were recorded, which is the order toJsonString writes them.
         */
        List<BasicTimingData> data;
        /**
         * Next sequential index for a raw index new to an anonymous target. It only grows until
         * clearTargetData sets it back to 0.
         */
        int nextIndex = 0;
        /**
         * Maps a raw index to its assigned index for anonymous targets. An entry lasts from the
         * first event on that raw index until a key-up on it.
         */
        HashMap<Integer, Integer> indexById = new HashMap<Integer, Integer>();

        public TargetData(String name, String type)
        {
            this.name = name;
            this.type = type;
            data = new ArrayList<TargetData.BasicTimingData>();
        }

        /**
         * Hash and equality depend on the name alone, so two TargetData with the same name are
         * equal whatever their type or recorded data.
         */
        @Override
        public final int hashCode()
        {
            return name.hashCode();
        }

        @Override
        public final boolean equals(Object o)
        {
            TargetData other = (TargetData) o;
            if (name.equals(other.name))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        
        /**
         * One event's timings and statistics, kept as given. toJsonString reads the primary,
         * secondary and screen X and Y stats of every event, and the accel and gyro stats while
         * those sensors are not enabled, so those objects must be non-null then.
         */
        public static class BasicTimingData
        {
            private int eventType;
            private int index;
            private long timestamp;
            private double pressTime;
            private double flightTime;
            private double dwellTime;
            private double gapTime;
            private com.landalio.mobilesdk.utils.Statistics primaryStats;
            private com.landalio.mobilesdk.utils.Statistics secondaryStats;
            private com.landalio.mobilesdk.utils.Statistics accelXStats;
            private com.landalio.mobilesdk.utils.Statistics gyroXStats;
            private com.landalio.mobilesdk.utils.Statistics accelYStats;
            private com.landalio.mobilesdk.utils.Statistics gyroYStats;
            private com.landalio.mobilesdk.utils.Statistics accelZStats;
            private com.landalio.mobilesdk.utils.Statistics gyroZStats;
            private com.landalio.mobilesdk.utils.Statistics screenXStats;
            private com.landalio.mobilesdk.utils.Statistics screenYStats;
            
            public BasicTimingData(int eventType, int index, long timestamp, double pressTime,
                    double flightTime, double dwellTime, double gapTime,
                    com.landalio.mobilesdk.utils.Statistics primaryStats,
                    com.landalio.mobilesdk.utils.Statistics secondaryStats,
                    com.landalio.mobilesdk.utils.Statistics accelXStats,
                    com.landalio.mobilesdk.utils.Statistics gyroXStats,
                    com.landalio.mobilesdk.utils.Statistics accelYStats,
                    com.landalio.mobilesdk.utils.Statistics gyroYStats,
                    com.landalio.mobilesdk.utils.Statistics accelZStats,
                    com.landalio.mobilesdk.utils.Statistics gyroZStats,
                    com.landalio.mobilesdk.utils.Statistics screenXStats,
                    com.landalio.mobilesdk.utils.Statistics screenYStats)
            {
                this.eventType = eventType;
                this.index = index;
                this.timestamp = timestamp;
                this.pressTime = pressTime;
                this.flightTime = flightTime;
                this.dwellTime = dwellTime;
                this.gapTime = gapTime;
                this.primaryStats = primaryStats;
                this.secondaryStats = secondaryStats;
                this.accelXStats = accelXStats;
                this.gyroXStats = gyroXStats;
                this.accelYStats = accelYStats;
                this.gyroYStats = gyroYStats;
                this.accelZStats = accelZStats;
                this.gyroZStats = gyroZStats;
                this.screenXStats = screenXStats;
                this.screenYStats = screenYStats;
            }
        }
    }

	/**
	 * Keyed by target id. SparseArray keeps its keys sorted, so iterating with valueAt, and with
	 * it the packet's field order, follows ascending id rather than registration order.
	 */
	private SparseArray<TargetData> targets = new SparseArray<TargetData>();
    /**
     * Every name registered since the last reset, used to reject a duplicate name under any id.
     */
    private Set<String> targetNames = new HashSet<String>();
    /**
     * Keys of metrics to leave out. An excluded key stops both the emitted array and its tally.
     * Excluding a group key (pt, pr, sx, sy, ac or gy) also skips that group's var, max and min
     * entries, because they sit inside the group's branch.
     */
    protected HashSet<String> excludedFilters = new HashSet<>();
    /**
     * One counter per registered id, created in registerTarget. The counter methods ignore ids
     * that have no counter.
     */
    private HashMap<Integer, PendingCounter> pendingCounters = new HashMap<Integer, PendingCounter>();

	protected BehavioTimingFormat() {
	}
	
	protected final void setCompactFormat(boolean compactFormat)
    {
        this.compactFormat = compactFormat;
    }
    
    /**
     * Drops every target, name and counter so the same ids and names can be registered again. The
     * compact flag, sensor flags, exclusions and custom headers are left as they are.
     */
    protected final void reset() 
    {
    	targets = new SparseArray<TargetData>();
        targetNames = new HashSet<String>();
        pendingCounters = new HashMap<Integer, PendingCounter>();
    }
    
    /**
     * Empties each target's events and anonymous mapping and restarts its indexes at 0.
     * Registrations and pending counts are kept.
     */
    protected final void clearTargetData() 
    {
    	for (int i = 0; i < targets.size(); i++)
        {
    		TargetData target = targets.valueAt(i);
    		target.data = new ArrayList<TargetData.BasicTimingData>();
    		target.nextIndex = 0;
    		target.indexById.clear();
        }
    }

    public void clearCustomHeaderVariables(){
        customHeaders = createCustomHeaders();
    }
    
    /**
     * Checks and stores a new target. The name is checked first through the set's add result, then
     * the type against the two constants using equals, then the id. Any failure throws
     * IllegalArgumentException.
     */
    protected final void registerTarget(String name, String type, int targetId)
    
    {
        if (!targetNames.add(name))
        {
            throw new IllegalArgumentException("Target with name " + name + " is already registered. Target name must be unique");
        }
        if (!type.equals(TARGET_TYPE_NORMAL) && !type.equals(TARGET_TYPE_ANONYMOUS))
        {
            throw new IllegalArgumentException("Invalid target type " + type + ". BehavioTimingFormat holds static types than can be used");
        }
        
        if (targets.get(targetId) != null)
        {
            throw new IllegalArgumentException("Target with id " + targetId + " is already registered");
        }
        
        // append is cheapest when ids arrive in increasing order, and SparseArray still keeps
        // out-of-order ids sorted.
        targets.append(targetId, new TargetData(name, type));
        // Each target gets its own counter, starting at 0.
        pendingCounters.put(targetId, new PendingCounter());
    }
    
    /**
     * Appends one event to a registered target. It first counts key-up events in the pending
     * counter, and for anonymous targets it swaps the raw index for a sequential one before
     * storing.
     */
    protected final void recordEvent(int targetId, int eventType, int index, long timestamp,
            double pressTime, double flightTime, double dwellTime, double gapTime,
            com.landalio.mobilesdk.utils.Statistics primaryStats,
            com.landalio.mobilesdk.utils.Statistics secondaryStats,
            com.landalio.mobilesdk.utils.Statistics accelXStats,
            com.landalio.mobilesdk.utils.Statistics gyroXStats,
            com.landalio.mobilesdk.utils.Statistics accelYStats,
            com.landalio.mobilesdk.utils.Statistics gyroYStats,
            com.landalio.mobilesdk.utils.Statistics accelZStats,
            com.landalio.mobilesdk.utils.Statistics gyroZStats,
            com.landalio.mobilesdk.utils.Statistics screenXStats,
            com.landalio.mobilesdk.utils.Statistics screenYStats) 
    {
    	// A key-up adds one to the target's pending count unless its index is 127 or -5. A
    	// key-down never changes the count.
    	if (eventType == TYPE_KEY_UP && !(index == 127 || index == -5))
    	{
    		PendingCounter counter = pendingCounters.get(targetId);
    		if (counter != null)
    			++counter.count;
    	}
    	
    	// An unregistered id throws NullPointerException. The message tells apart an unknown id
    	// from the case where no target is registered at all.
    	TargetData target = targets.get(targetId);
    	if (target == null) {

            if (targets.size() > 0)
            {
                throw new NullPointerException("No target is registered with id: " + targetId);
            }
            else
            {
                throw new NullPointerException("No targets or text fields registered");
            }
    	}
    	// For anonymous targets the first event on a raw index takes nextIndex, later events reuse
    	// it, and a key-up frees the mapping so the next press gets a fresh index. Example: down
    	// 42 gives 0, up 42 gives 0 and frees 42, and a second down 42 gives 1.
    	if (target.type == TARGET_TYPE_ANONYMOUS){
    		try {
    			// A raw index with no mapping unboxes null and throws NullPointerException, which
    			// the catch treats as a new raw index.
    			int newindex=target.indexById.get(index);
    			if (eventType == TYPE_KEY_UP){
    				target.indexById.remove(index);
    			}
    			index=newindex;
    		} catch (NullPointerException e) {
    			// The new mapping stays in place even when this first event is itself a key-up,
    			// because only the found-mapping path removes it.
    			target.indexById.put(index, target.nextIndex);
    			index=target.nextIndex;
    			target.nextIndex++;
    		}
    	}
    	// The Statistics objects are stored as references, so any change made to them before the
    	// packet is built shows up in it.
    	TargetData.BasicTimingData event = new TargetData.BasicTimingData(eventType, index, timestamp, pressTime, flightTime, dwellTime, gapTime, primaryStats, secondaryStats,
    			accelXStats, gyroXStats, accelYStats, gyroYStats, accelZStats, gyroZStats, screenXStats, screenYStats);
    	target.data.add(event);
    }
    
    /**
     * Lowers the target's pending count by one but never below 0. Unknown ids are ignored.
     */
    protected final void decrementPending(int targetId) {
    	PendingCounter counter = pendingCounters.get(targetId);
		if (counter != null && counter.count > 0)
			counter.count--;
    }

    /**
     * Builds a fresh header object holding model and version. A JSONException is only printed, and
     * whatever entries were already added are returned.
     */
    private static JSONObject createCustomHeaders(){
        JSONObject customHeaders = new JSONObject();
        try {
            customHeaders.put("model", HeaderArrayValues.MODEL_STRING);
            customHeaders.put("version", VERSION);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return customHeaders;
    }
    
    /**
     * Sets one target's pending count to 0. Unknown ids are ignored.
     */
    protected final void resetPending(int targetId) {
    	PendingCounter counter = pendingCounters.get(targetId);
		if (counter != null) 
			counter.count = 0;
    }
    
    protected final void resetAllPending() {
    	for (PendingCounter counter : pendingCounters.values())
    		counter.count = 0;
    }
    
    /**
     * Builds the packet [headers, one array per target, extensionData]. headers is [bi, android,
     * customHeaders, modifiers], and each target array is [type, name, events]. Each event is
     * [eventType, index, timestamp] followed by one tagged array per metric that has data. Events
     * are only read, not cleared, so clearing after sending is up to the caller.
     */
    protected final String toJsonString(JSONArray extensionData)
    {
        JSONArray packet = new JSONArray();

        //HEADER

        JSONArray headers = new JSONArray();
        headers.put("bi");
        headers.put("android");
        headers.put(customHeaders);

        // Placed into headers before the targets are walked. The ms and fv keys put on it later
        // still appear, because the packet becomes a string only at the end.
        JSONObject modifiers = new JSONObject();
        // Gathers one [type, name, result] entry per target whose tallies turn out non-empty, and
        // is stored under the fv key.
        JSONArray filteredValues = new JSONArray(); //begin producing filtered values

        // Sensors enabled for the whole session, as code 4 or 8 in compact form and ac or gy
        // otherwise. The ms key is added only when at least one sensor is enabled.
        JSONArray movementSensors = new JSONArray();

        if (accelerometerEnabled)
        {
            if (compactFormat)
                movementSensors.put(4);
            else
                movementSensors.put("ac");
        }
        if (gyroscopeEnabled)
        {
            if (compactFormat)
                movementSensors.put(8);
            else
                movementSensors.put("gy");
        }
        if (movementSensors.length() > 0)
        {
            try
            {
                modifiers.put("ms", movementSensors);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        headers.put(modifiers);
        packet.put(headers);

        //DATA

        final int targetsSize = targets.size();
        // Every registered target gets a field array, so a target with no events still appears as
        // [type, name, []].
        for (int targetIndex = 0; targetIndex < targetsSize; targetIndex++)
        {
            final TargetData target = targets.valueAt(targetIndex);
            final JSONArray fieldData = new JSONArray();

            // The field array joins the packet before it is filled. JSON arrays hold references,
            // so the later puts still end up in the output.
            packet.put(fieldData);

            fieldData.put(target.type);
            fieldData.put(target.name);

            final JSONArray eventList = new JSONArray();
            fieldData.put(eventList);

            // Per-target tallies of metrics that had no samples (filteredValuesNoValue) or a zero
            // value (filteredValuesZeroValue). Each metric's slot equals its compact code; for
            // example, pt uses slot 12 and pr var uses slot 1.
            final JSONArray filteredValuesField = new JSONArray(); //filtered values of the field
            filteredValuesField.put(target.type);
            filteredValuesField.put(target.name);
            FilteredValues filteredValuesOfField = new FilteredValues();

            // Each event's metrics are appended in a fixed order: pt, pr, sx, sy, then ac and gy
            // when those sensors are not enabled.
            for (TargetData.BasicTimingData event : target.data)
            {
                final JSONArray eventData = new JSONArray();
                eventList.put(eventData);
                eventData.put(event.eventType);
                eventData.put(event.index);
                eventData.put(event.timestamp);

                // Timings are emitted as [pt or 12, press, flight, dwell, gap] when press or
                // flight time is positive. Zero-value slot 12 rises only when both are exactly 0,
                // so a negative time with no positive one does neither.
                if ((event.pressTime > 0 || event.flightTime > 0) && !excludedFilters.contains("pt"))
                {
                    final JSONArray timings = new JSONArray();
                    eventData.put(timings);
                    if (compactFormat)
                        timings.put(12);
                    else
                        timings.put("pt");
                    try
                    {
                        // roundTo4Places turns NaN and infinity into 0, so put(double), which
                        // throws JSONException for non-finite numbers, always gets finite values
                        // here.
                        timings.put(roundTo4Places(event.pressTime));
                        timings.put(roundTo4Places(event.flightTime));
                        timings.put(roundTo4Places(event.dwellTime));
                        timings.put(roundTo4Places(event.gapTime));
                    }
                    catch (JSONException e)
                    {

                    }
                }
                else if (event.pressTime == 0 && event.flightTime == 0 && !excludedFilters.contains("pt")) {
                    filteredValuesOfField.filteredValuesZeroValue[12] ++;
                }

                //FILTERED VALUES

                if (event.secondaryStats.amount > 0 && event.secondaryStats.variance != 0 && event.primaryStats.variance == 0 && !excludedFilters.contains("pr"))
                {
                    // The secondary stats stand in for the primary ones only when the secondary
                    // has samples and nonzero variance while the primary variance is exactly 0.
                    // Both paths write under the same pr codes 0 to 3.
                    final JSONArray fallbackPress = new JSONArray();
                    eventData.put(fallbackPress);

                    if (compactFormat)
                        fallbackPress.put(0);
                    else
                        fallbackPress.put("pr");

                    try
                    {
                        fallbackPress.put(roundTo4Places(event.secondaryStats.average));

                    }
                    catch (JSONException e)
                    {
                    }

                    // Variance is rounded before it is tested, so a variance of 0.00004 becomes
                    // 0.0 and is counted in zero slot 1 instead of being emitted.
                    double variancefloat=roundTo4Places(event.secondaryStats.variance);
                    if (variancefloat>0 && !excludedFilters.contains("prvar")){
                        final JSONArray fallbackPressvar = new JSONArray();
                        eventData.put(fallbackPressvar);
                        if (compactFormat)
                            fallbackPressvar.put(1);
                        else
                            fallbackPressvar.put("prvar");

                        try
                        {
                            fallbackPressvar.put(variancefloat);
                        }
                        catch (JSONException e)
                        {
                        }

                    }
                    else if (variancefloat==0 && !excludedFilters.contains("prvar")) {
                        filteredValuesOfField.filteredValuesZeroValue[1]++;
                    }

                    // Max and min each need their own positive sample count. A count of 0 raises
                    // no-value slot 2 or 3 instead of writing the array.
                    if (event.secondaryStats.maxamount > 0 && !excludedFilters.contains("prmax"))
                    {
                        final JSONArray fallbackPressmax = new JSONArray();
                        eventData.put(fallbackPressmax);

                        if (compactFormat)
                            fallbackPressmax.put(2);
                        else
                            fallbackPressmax.put("prmax");
                        try
                        {
                            fallbackPressmax.put(roundTo4Places(event.secondaryStats.max));

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (event.secondaryStats.maxamount == 0 && !excludedFilters.contains("prmax")) {
                        filteredValuesOfField.filteredValuesNoValue[2]++;
                    }

                    if (event.secondaryStats.minamount > 0 && !excludedFilters.contains("prmin"))
                    {
                        final JSONArray fallbackPressmin = new JSONArray();
                        eventData.put(fallbackPressmin);

                        if (compactFormat)
                            fallbackPressmin.put(3);
                        else
                            fallbackPressmin.put("prmin");
                        try
                        {
                            fallbackPressmin.put(roundTo4Places(event.secondaryStats.min));

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (event.secondaryStats.minamount == 0 && !excludedFilters.contains("prmin")) {
                        filteredValuesOfField.filteredValuesNoValue[3]++;
                    }
                }
                else if (event.primaryStats.amount > 0 && !excludedFilters.contains("pr"))
                {
                    // Usual path: primary stats with at least one sample give [pr, average], then
                    // var, max and min under the same rules as the secondary path above.
                    final JSONArray fallbackPress = new JSONArray();
                    eventData.put(fallbackPress);

                    if (compactFormat)
                        fallbackPress.put(0);
                    else
                        fallbackPress.put("pr");
                    try
                    {
                        fallbackPress.put(roundTo4Places(event.primaryStats.average));
                    }
                    catch (JSONException e)
                    {
                    }


                    double variancefloat=roundTo4Places(event.primaryStats.variance);
                    if (variancefloat>0 && !excludedFilters.contains("prvar")){
                        final JSONArray fallbackPressvar = new JSONArray();
                        eventData.put(fallbackPressvar);
                        if (compactFormat)
                            fallbackPressvar.put(1);
                        else
                            fallbackPressvar.put("prvar");
                        try
                        {
                            fallbackPressvar.put(variancefloat);
                        }
                        catch (JSONException e)
                        {
                        }

                    }

                    else if (variancefloat==0 && !excludedFilters.contains("prvar")) {
                        filteredValuesOfField.filteredValuesZeroValue[1]++;
                    }

                    if (event.primaryStats.maxamount > 0 && !excludedFilters.contains("prmax"))
                    {
                        final JSONArray fallbackPressmax = new JSONArray();
                        eventData.put(fallbackPressmax);

                        if (compactFormat)
                            fallbackPressmax.put(2);
                        else
                            fallbackPressmax.put("prmax");

                        try
                        {
                            fallbackPressmax.put(roundTo4Places(event.primaryStats.max));

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (event.primaryStats.maxamount == 0 && !excludedFilters.contains("prmax")) {
                        filteredValuesOfField.filteredValuesNoValue[2]++;
                    }

                    if (event.primaryStats.minamount > 0 && !excludedFilters.contains("prmin"))
                    {
                        final JSONArray fallbackPressmin = new JSONArray();
                        eventData.put(fallbackPressmin);

                        if (compactFormat)
                            fallbackPressmin.put(3);
                        else
                            fallbackPressmin.put("prmin");

                        try
                        {
                            fallbackPressmin.put(roundTo4Places(event.primaryStats.min));

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (event.primaryStats.minamount == 0 && !excludedFilters.contains("prmin")) {
                        filteredValuesOfField.filteredValuesNoValue[3]++;
                    }
                }
                else if (event.primaryStats.amount == 0 && !excludedFilters.contains("pr")) {
                    // No primary samples means all four pr slots, 0 to 3, count one missing value
                    // for this event.
                    filteredValuesOfField.filteredValuesNoValue[0]++;
                    filteredValuesOfField.filteredValuesNoValue[1]++;
                    filteredValuesOfField.filteredValuesNoValue[2]++;
                    filteredValuesOfField.filteredValuesNoValue[3]++;
                }

                // Screen X follows the pr pattern with codes 13 to 16: the average first, then the
                // rounded variance, max and min, each gated by its own key and sample count.
                if (event.screenXStats.amount > 0 && !excludedFilters.contains("sx")) {
                    final JSONArray fallbackPressXs = new JSONArray();
                    eventData.put(fallbackPressXs);
                    if (compactFormat)
                        fallbackPressXs.put(13);
                    else
                        fallbackPressXs.put("sx");

                    try {
                        fallbackPressXs.put(roundTo4Places(event.screenXStats.average));
                    }catch (JSONException e){
                    }

                    // A variance that rounds to 0, for example 0.00002, is counted in zero slot 14
                    // instead of being written.
                    double variancefloat=roundTo4Places(event.screenXStats.variance);
                    if (variancefloat>0 && !excludedFilters.contains("sxvar"))
                    {
                        final JSONArray fallbackPressXsvar = new JSONArray();
                        eventData.put(fallbackPressXsvar);
                        if (compactFormat)
                            fallbackPressXsvar.put(14);
                        else
                            fallbackPressXsvar.put("sxvar");
                        try
                        {
                            fallbackPressXsvar.put(variancefloat);
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (variancefloat==0 && !excludedFilters.contains("sxvar")) {
                        filteredValuesOfField.filteredValuesZeroValue[14]++;
                    }

                    if (event.screenXStats.maxamount > 0 && !excludedFilters.contains("sxmax")) {

                        final JSONArray fallbackPressXsmax = new JSONArray();
                        eventData.put(fallbackPressXsmax);

                        if (compactFormat)
                            fallbackPressXsmax.put(15);
                        else
                            fallbackPressXsmax.put("sxmax");

                        try
                        {
                            fallbackPressXsmax.put(roundTo4Places(event.screenXStats.max));

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (event.screenXStats.maxamount == 0 && !excludedFilters.contains("sxmax")) {
                        filteredValuesOfField.filteredValuesNoValue[15]++;
                    }

                    // The screen-X minimum is gated by the "sxmin" exclusion, and the screen-Y
                    // minimum by "symin". Each exclusion key therefore controls its own
                    // axis.
                    if (event.screenXStats.minamount > 0 && !excludedFilters.contains("sxmin")) {

                        final JSONArray fallbackPressXsmin = new JSONArray();
                        eventData.put(fallbackPressXsmin);

                        if (compactFormat)
                            fallbackPressXsmin.put(16);
                        else
                            fallbackPressXsmin.put("sxmin");

                        try
                        {
                            fallbackPressXsmin.put(roundTo4Places(event.screenXStats.min));

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (event.screenXStats.minamount == 0 && !excludedFilters.contains("sxmin")) {
                        filteredValuesOfField.filteredValuesNoValue[16]++;
                    }
                }
                else if (event.screenXStats.amount == 0 && !excludedFilters.contains("sx")) {
                    // No screen X samples marks slots 13 to 16 each as one missing value.
                    filteredValuesOfField.filteredValuesNoValue[13]++;
                    filteredValuesOfField.filteredValuesNoValue[14]++;
                    filteredValuesOfField.filteredValuesNoValue[15]++;
                    filteredValuesOfField.filteredValuesNoValue[16]++;
                }

                // Screen Y mirrors screen X exactly, using codes and slots 17 to 20 and the sy
                // keys.
                if (event.screenYStats.amount > 0 && !excludedFilters.contains("sy")) {
                    final JSONArray fallbackPressYs = new JSONArray();
                    eventData.put(fallbackPressYs);
                    if (compactFormat)
                        fallbackPressYs.put(17);
                    else
                        fallbackPressYs.put("sy");

                    try {
                        fallbackPressYs.put(roundTo4Places(event.screenYStats.average));
                    }catch (JSONException e){
                    }

                    double variancefloat=roundTo4Places(event.screenYStats.variance);
                    if (variancefloat>0 && !excludedFilters.contains("syvar"))
                    {
                        final JSONArray fallbackPressYsvar = new JSONArray();
                        eventData.put(fallbackPressYsvar);
                        if (compactFormat)
                            fallbackPressYsvar.put(18);
                        else
                            fallbackPressYsvar.put("syvar");
                        try
                        {
                            fallbackPressYsvar.put(variancefloat);
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (variancefloat==0 && !excludedFilters.contains("syvar")) {
                        filteredValuesOfField.filteredValuesZeroValue[18]++;
                    }

                    if (event.screenYStats.maxamount > 0 && !excludedFilters.contains("symax"))
                    {

                        final JSONArray fallbackPressYsmax = new JSONArray();
                        eventData.put(fallbackPressYsmax);

                        if (compactFormat)
                            fallbackPressYsmax.put(19);
                        else
                            fallbackPressYsmax.put("symax");

                        try
                        {
                            fallbackPressYsmax.put(roundTo4Places(event.screenYStats.max));
                        } catch(JSONException e) {
                        }
                    }
                    else if (event.screenYStats.maxamount == 0 && !excludedFilters.contains("symax")) {
                        filteredValuesOfField.filteredValuesNoValue[19]++;
                    }

                    if (event.screenYStats.minamount > 0 && !excludedFilters.contains("symin"))
                    {
                        final JSONArray fallbackPressYsmin = new JSONArray();
                        eventData.put(fallbackPressYsmin);

                        if (compactFormat)
                            fallbackPressYsmin.put(20);
                        else
                            fallbackPressYsmin.put("symin");

                        try
                        {
                            fallbackPressYsmin.put(roundTo4Places(event.screenYStats.min));

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    else if (event.screenYStats.minamount == 0 && !excludedFilters.contains("symin")) {
                        filteredValuesOfField.filteredValuesNoValue[20]++;
                    }
                }
                else if (event.screenYStats.amount == 0 && !excludedFilters.contains("sy")) {
                    // No screen Y samples marks slots 17 to 20 each as one missing value.
                    filteredValuesOfField.filteredValuesNoValue[17]++;
                    filteredValuesOfField.filteredValuesNoValue[18]++;
                    filteredValuesOfField.filteredValuesNoValue[19]++;
                    filteredValuesOfField.filteredValuesNoValue[20]++;
                }

                // Per-event accelerometer stats are written only while the accelerometer is not
                // enabled for the session. When it is enabled, the header's ms list carries it,
                // and this block is skipped without any tally.
                if (!accelerometerEnabled)
                {
                    // All three axes need samples, and the array is [ac or 4, x, y, z] averages,
                    // rounded.
                    if (event.accelXStats.amount > 0 && event.accelYStats.amount > 0 && event.accelZStats.amount > 0 && !excludedFilters.contains("ac"))
                    {
                        final JSONArray acceleration = new JSONArray();
                        eventData.put(acceleration);

                        if (compactFormat)
                            acceleration.put(4);
                        else
                            acceleration.put("ac");

                        try
                        {
                            acceleration.put(roundTo4Places(event.accelXStats.average));
                            acceleration.put(roundTo4Places(event.accelYStats.average));
                            acceleration.put(roundTo4Places(event.accelZStats.average));
                        }
                        catch (JSONException e)
                        {
                        }


                        // Each axis variance is rounded first. acvar is written only when all
                        // three are positive, and if any is 0, zero slot 5 rises once. Example:
                        // 0.2, 0.00003 and 0.5 round to 0.2, 0.0 and 0.5, so nothing is written
                        // and slot 5 goes up.
                        double variancefloatac_x= roundTo4Places(event.accelXStats.variance);
                        double variancefloatac_y= roundTo4Places(event.accelYStats.variance);
                        double variancefloatac_z= roundTo4Places(event.accelZStats.variance);

                        if (!excludedFilters.contains("acvar") && variancefloatac_x> 0 && variancefloatac_y> 0 && variancefloatac_z> 0)
                        {
                            final JSONArray accVariance = new JSONArray();
                            eventData.put(accVariance);

                            if (compactFormat)
                                accVariance.put(5);
                            else
                                accVariance.put("acvar");

                            try
                            {
                                accVariance.put(variancefloatac_x);
                                accVariance.put(variancefloatac_y);
                                accVariance.put(variancefloatac_z);
                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        else if ((!excludedFilters.contains("acvar") && (variancefloatac_x==0 || variancefloatac_y==0 || variancefloatac_z==0))) {
                            filteredValuesOfField.filteredValuesZeroValue[5]++;
                        }

                        // Max, and min below, need a positive count on every axis. If any axis
                        // count is 0, no-value slot 6 (or 7 for min) rises once.
                        if (event.accelXStats.maxamount > 0 && event.accelYStats.maxamount > 0 && event.accelZStats.maxamount > 0 && !excludedFilters.contains("acmax")) {

                            final JSONArray acceleration2 = new JSONArray();
                            eventData.put(acceleration2);

                            if (compactFormat)
                                acceleration2.put(6);
                            else
                                acceleration2.put("acmax");

                            try
                            {
                                acceleration2.put(roundTo4Places(event.accelXStats.max));
                                acceleration2.put(roundTo4Places(event.accelYStats.max));
                                acceleration2.put(roundTo4Places(event.accelZStats.max));
                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        else if ((event.accelXStats.maxamount==0 || event.accelYStats.maxamount==0 || event.accelZStats.maxamount==0) && !excludedFilters.contains("acmax")) {
                            filteredValuesOfField.filteredValuesNoValue[6]++;
                        }

                        if (event.accelXStats.minamount > 0 && event.accelYStats.minamount > 0 && event.accelZStats.minamount > 0 && !excludedFilters.contains("acmin")) {

                            final JSONArray acceleration3 = new JSONArray();
                            eventData.put(acceleration3);

                            if (compactFormat)
                                acceleration3.put(7);
                            else
                                acceleration3.put("acmin");

                            try
                            {
                                acceleration3.put(roundTo4Places(event.accelXStats.min));
                                acceleration3.put(roundTo4Places(event.accelYStats.min));
                                acceleration3.put(roundTo4Places(event.accelZStats.min));
                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        else if ((event.accelXStats.minamount==0 || event.accelYStats.minamount==0 || event.accelZStats.minamount==0) && !excludedFilters.contains("acmin")) {
                            filteredValuesOfField.filteredValuesNoValue[7]++;
                        }
                    }
                    else if ((event.accelXStats.amount == 0 || event.accelYStats.amount == 0 || event.accelZStats.amount == 0) && !excludedFilters.contains("ac")) {
                        // Any axis without samples marks all four accelerometer slots, 4 to 7, as
                        // one missing value.
                        filteredValuesOfField.filteredValuesNoValue[4]++;
                        filteredValuesOfField.filteredValuesNoValue[5]++;
                        filteredValuesOfField.filteredValuesNoValue[6]++;
                        filteredValuesOfField.filteredValuesNoValue[7]++;
                    }
                }

                // The gyroscope block mirrors the accelerometer one with codes and slots 8 to 11,
                // and is likewise skipped when gyroscopeEnabled is set.
                if (!gyroscopeEnabled)
                {
                    if (event.gyroXStats.amount > 0 && event.gyroYStats.amount > 0 && event.gyroZStats.amount > 0 && !excludedFilters.contains("gy"))
                    {
                        final JSONArray gyroscope = new JSONArray();
                        eventData.put(gyroscope);
                        if (compactFormat)
                            gyroscope.put(8);
                        else
                            gyroscope.put("gy");
                        try
                        {
                            gyroscope.put(roundTo4Places(event.gyroXStats.average));

                            gyroscope.put(roundTo4Places(event.gyroYStats.average));
                            gyroscope.put(roundTo4Places(event.gyroZStats.average));
                        }
                        catch (JSONException e)
                        {
                        }

                        double variancefloatgy_x=roundTo4Places(event.gyroXStats.variance);
                        double variancefloatgy_y=roundTo4Places(event.gyroYStats.variance);
                        double variancefloatgy_z=roundTo4Places(event.gyroZStats.variance);

                        if (!excludedFilters.contains("gyvar") && variancefloatgy_x> 0 && variancefloatgy_y> 0 && variancefloatgy_z> 0)
                        {
                            final JSONArray gyrVariance = new JSONArray();
                            eventData.put(gyrVariance);
                            if (compactFormat)
                                gyrVariance.put(9);
                            else
                                gyrVariance.put("gyvar");
                            try
                            {
                                gyrVariance.put(variancefloatgy_x);

                                gyrVariance.put(variancefloatgy_y);
                                gyrVariance.put(variancefloatgy_z);
                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        else if ((!excludedFilters.contains("gyvar") && (variancefloatgy_x==0 || variancefloatgy_y==0 || variancefloatgy_z==0))) {
                            filteredValuesOfField.filteredValuesZeroValue[9]++;
                        }

                        if (event.gyroXStats.maxamount > 0 && event.gyroYStats.maxamount > 0 && event.gyroZStats.maxamount > 0 && !excludedFilters.contains("gymax")) {

                            final JSONArray gyroscope2 = new JSONArray();
                            eventData.put(gyroscope2);

                            if (compactFormat)
                                gyroscope2.put(10);
                            else
                                gyroscope2.put("gymax");

                            try
                            {
                                gyroscope2.put(roundTo4Places(event.gyroXStats.max));
                                gyroscope2.put(roundTo4Places(event.gyroYStats.max));
                                gyroscope2.put(roundTo4Places(event.gyroZStats.max));
                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        else if ((event.gyroXStats.maxamount==0 || event.gyroYStats.maxamount==0 || event.gyroZStats.maxamount==0) && !excludedFilters.contains("gymax")) {
                            filteredValuesOfField.filteredValuesNoValue[10]++;
                        }

                        if (event.gyroXStats.minamount > 0 && event.gyroYStats.minamount > 0 && event.gyroZStats.minamount > 0 && !excludedFilters.contains("gymin")) {

                            final JSONArray gyroscope3 = new JSONArray();
                            eventData.put(gyroscope3);

                            if (compactFormat)
                                gyroscope3.put(11);
                            else
                                gyroscope3.put("gymin");
                            try
                            {
                                gyroscope3.put(roundTo4Places(event.gyroXStats.min));
                                gyroscope3.put(roundTo4Places(event.gyroYStats.min));
                                gyroscope3.put(roundTo4Places(event.gyroZStats.min));
                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        else if ((event.gyroXStats.minamount==0 || event.gyroYStats.minamount==0 || event.gyroZStats.minamount==0) && !excludedFilters.contains("gymin")) {
                            filteredValuesOfField.filteredValuesNoValue[11]++;
                        }
                    }
                    else if ((event.gyroXStats.amount == 0 || event.gyroYStats.amount == 0 || event.gyroZStats.amount == 0) && !excludedFilters.contains("gy")) {
                        // Any gyroscope axis without samples marks slots 8 to 11 as one missing
                        // value.
                        filteredValuesOfField.filteredValuesNoValue[8]++;
                        filteredValuesOfField.filteredValuesNoValue[9]++;
                        filteredValuesOfField.filteredValuesNoValue[10]++;
                        filteredValuesOfField.filteredValuesNoValue[11]++;
                    }
                }
            }

            // add the field's filtered values array to "fv"
            final int eventListSize = target.data.size();
            // A target with no events adds nothing to fv. Otherwise its result, built by
            // getFilteredValuesArray from the tallies, the event count and the format flag, is
            // kept only if its first or second inner array is non-empty.
            if (eventListSize > 0) {
                final JSONArray filteredVFieldarray = filteredValuesOfField.getFilteredValuesArray(eventListSize, compactFormat);

                try {
                    if ((filteredVFieldarray.getJSONArray(0).length() > 0) ||
                            (filteredVFieldarray.getJSONArray(1).length() > 0)) {

                        // Putting fv on modifiers again for each target only stores the same array
                        // again, so fv appears once and lists every qualifying target.
                        filteredValuesField.put(filteredVFieldarray);
                        filteredValues.put(filteredValuesField);
                        modifiers.put("fv", filteredValues);
                    }
                } catch (JSONException e) {
                    // If the result lacks the expected inner arrays, the error is only printed and
                    // this target is left out of fv.
                    e.printStackTrace();
                }
            }
        }
                // The extension data is always the packet's last element, after the final target
                // array.
                packet.put(extensionData);
        return packet.toString();
    }

    /**
     * Rounds half up to 4 decimals through BigDecimal, so 0.123456 becomes 0.1235 and -2.71828
     * becomes -2.7183. The exact binary value of the double is rounded, so a decimal that seems to
     * end in 5 can round down. NaN and infinities become 0 so that JSONArray.put accepts them.
     */
    private static double roundTo4Places(double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return 0;
        return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }
}
