package com.solrovia.listeners;

/**
 * Common type of the listeners that receive the answer of an asynchronous SDK call
 *
 */
public interface BFMResponse {
}
