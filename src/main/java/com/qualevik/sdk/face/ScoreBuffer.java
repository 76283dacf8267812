/*
 * Keeps recently scored values and returns the highest-scoring one still within the age limit.
 * Entries sit in a priority queue ordered by insertion time, so polling drops the oldest, while
 * getBest scans them by Entry's score ordering. add and getBest are synchronized and both purge
 * expired entries, getBest doing so before it reads, so it never returns a value older than
 * maxAgeMillis at the time of the call.
 */
package com.qualevik.sdk.face;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class ScoreBuffer<T> {
  private int capacity;
  
  private long maxAgeMillis;
  
  /**
   * The natural order is by score alone, and Collections.max relies on it. The queue itself is
   * ordered by TimestampComparator instead.
   */
  class Entry<T> implements Comparable<Entry<T>> {
    public float score;
    public long timestamp;
    public T value;
    
    public Entry(T value, float score, long timestamp) {
      this.value = value;
      this.score = score;
      this.timestamp = timestamp;
    }
    
    public int compareByScore(Entry<T> another) {
      if (score < another.score) {
        return -1;
      } else if (score == another.score) {
        return 0;
      }
        
      return 1;
    }
    
    @Override
    public int compareTo(Entry<T> another) {
      return compareByScore(another);
    }
  }
  private PriorityQueue<Entry<T>> entries;
  
  public ScoreBuffer(int capacity, long maxAgeMillis) {
    this.capacity = capacity;
    this.maxAgeMillis = maxAgeMillis;
    entries = new PriorityQueue<Entry<T>>(capacity, new TimestampComparator());
  }
  
  synchronized public T getBest() {
    removeExpired();
    T result = null;
    try {
      if (entries.size() > 0) {
        
        Entry<T> best = Collections.max(entries);
        if (best != null) {
          result = best.value;
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return result;
  }
  
  synchronized public void add(T newValue, float score) {
    // A score of exactly zero is dropped and never stored.
    if (score == 0) {
      return;
    }
    
    // poll removes the head of the queue, which under timestamp ordering is the oldest entry.
    if (entries.size() > capacity) {
      entries.poll();
    }
    
    entries.add(new Entry<T>(newValue, score, System.currentTimeMillis()));
    
    removeExpired();
  }
  
  private void removeExpired() {
    List<Entry<T>> remove = new ArrayList<Entry<T>>();
    Long now = System.currentTimeMillis();
    for (Entry<T> s : entries) {
      // Removal needs strictly greater age: with maxAgeMillis 2000, an entry stamped at 1000
      // survives at now 3000 and is removed at 3001.
      if (now - s.timestamp > maxAgeMillis) {
        remove.add(s);
      }
    }
    
    entries.removeAll(remove);
  }

  private class TimestampComparator implements Comparator<Entry<T>> {
    @Override
    public int compare(Entry<T> a, Entry<T> b) {
      return compareByTimestamp(a, b);
    }

    public int compareByTimestamp(Entry<T> first, Entry<T> second) {
      if (first.timestamp < second.timestamp) {
        return -1;
      } else if (first.timestamp == second.timestamp) {
        return 0;
      }

      return 1;
    }
  }

}
