/*
 * Base for query tasks over a time range. It builds the Lucene query from an inclusive
 * receive-time range, any constraints a subclass adds, and the indexed part of the condition. The
 * non-indexed part is exposed as a filter. It also tracks the thread running it and widens a
 * result time range as partitions are chosen.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.eventing.engine.store.RecordHandler;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraint;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public abstract class  QueryTask extends ClientTask implements RecordHandler {	
	
	private long startTime;
	private long endTime;
	/**
	 * When true, the runner reverses its partition list before searching.
	 */
	private boolean oldestFirstSearch = false;
	/**
	 * A value of -1 means unset, so the getters fall back to the requested start and end times.
	 */
	private long resultStartTime  = -1;
	private long resultEndTime = -1;
	private Thread runner = null;
	
	public Status status = new Status();
		
	/**
	 * Holds a position made of date, name, record id and document id, plus a lifecycle state that
	 * starts as STARTED.
	 */
	public static class Status{
		
		public String date;
		public String name;
		public long recid;
		public int docid;
		
		public State state = State.STARTED;
		public static enum State{
			STARTED, PAUSED, FINISHED, DEFUNCT;
		}

		
	}
	public QueryTask(long startTime, long endTime, FieldConstraints condition,int bufferSize){
		super(condition, bufferSize);
		this.startTime = startTime;
		this.endTime = endTime;

	}
	public QueryTask(long startTime, long endTime, FieldConstraints condition, int bufferSize,boolean oldestFirstSearch){
		this(startTime, endTime, condition, bufferSize);
		this.oldestFirstSearch = oldestFirstSearch;
	}

	/**
	 * Both bounds are inclusive, so records stamped exactly at startTime or endTime match.
	 */
	protected Query getTimeRangeQuery() {
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		EvFieldDef def = catalog.getEvFieldDef(EvFieldCatalog.RECV_TIME_FID);
		return def.getIndexer().constructRangeQuery(def.getIndexIdString(),
				def.getType(), startTime, endTime, true, true);
	}

	/**
	 * Hook for subclasses; each query added to the list becomes a MUST clause.
	 */
	protected void getSubclassIndexedConstraints(List<Query> queryList) {
		return;
	}

	/**
	 * Every top-level clause is MUST, so a record has to satisfy the time range, each subclass
	 * constraint and the nested condition query.
	 */
	public Query getQuery() {
		BooleanQuery boolq = new BooleanQuery();

		/*
		 * Add record time range query.
		 */
		Query trq = getTimeRangeQuery();
		if (trq != null) {
			boolq.add(trq, BooleanClause.Occur.MUST);
		}

		/*
		 * Add subclass constraints.
		 */
		List<Query> subclassConstraints = new ArrayList<Query>();
		getSubclassIndexedConstraints(subclassConstraints);
		for (Query constraint : subclassConstraints) {
			boolq.add(constraint, BooleanClause.Occur.MUST);
		}

		/*
		 * Add UI or REST constraint.
		 */
		FieldConstraints indexedConstraints = getCondition()
				.getIndexedConstraints();
		if (indexedConstraints != null) {
			List<? extends FieldConstraint> indexedConstraintList = indexedConstraints
					.getAllIndexedConstraints();
			// For an OR condition, each indexed constraint is SHOULD inside the nested query, and
			// that nested query as a whole is still required.
			BooleanClause.Occur occur = indexedConstraints.isAnd() ? BooleanClause.Occur.MUST
					: BooleanClause.Occur.SHOULD;
			// An empty constraint list adds no clause, so only the time range and subclass
			// constraints apply.
			if (indexedConstraintList.size() > 0) {
				BooleanQuery qCondition = new BooleanQuery();
				for (FieldConstraint fc : indexedConstraintList) {
					qCondition.add(fc.toLuceneQuery(), occur);
				}
				boolq.add(qCondition, BooleanClause.Occur.MUST);
			}
		}

		return boolq;
	}

	/**
	 * Returns the constraints that the index cannot evaluate, which the runner passes alongside
	 * the query to each partition search.
	 */
	public FieldConstraints getFilter() {
		return getCondition().getNonIndexedConstraints();
	}
	
	public void setRunner(Thread runner){
		this.runner = runner;
	}

	/**
	 * Checking also refreshes the access time, so polling a live task counts as use.
	 */
	public boolean isRunning(){
		if(runner != null && runner.isAlive()){
			touchAccessTime();
			return true;
		}
		return false;
	}
	
	public boolean isOldestFirstSearch(){
		return oldestFirstSearch;
	}
	
	public long getStartTime(){
		return startTime;
	}
		
	public long getEndTime(){
		return endTime;
	}
	
	public long getResultStartTime(){
		if(resultStartTime < 0){
			return getStartTime();
		}
		return resultStartTime;
	}
	/**
	 * Keeps the minimum: after adjusting with 100 and then 50, the value is 50, and a later 80
	 * leaves it at 50.
	 */
	public void adjustResultStartTime(long ts){
		if(resultStartTime < 0 || resultStartTime > ts)
			resultStartTime = ts;
	}
	public long getResultEndTime(){
		if(resultEndTime < 0){
			return getEndTime();
		}
		return resultEndTime;
	}
	/**
	 * Keeps the maximum; the -1 sentinel is below any non-negative timestamp, so the first call
	 * always sets it.
	 */
	public void adjustResultEndTime(long ts){
		if(resultEndTime < ts){
			resultEndTime = ts;
		}
	}
	public Thread getRunner() {
		return runner;
	}
	
	public Status getStatus(){
		return status;
	}
	
	public void pre(){};
	public void post(){};

}
