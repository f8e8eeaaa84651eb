package com.ixrelor.agri.event;

/** The cache was cleared. */
public class CacheClearedEvent {
}
