/*
 * Immutable set of four Long throughput figures, Phy and Real for both tx and rx.
 */
package com.galbedex.rcsdk.common.airlink

data class GLinkThroughput(val txPhy:Long,val txReal:Long,val rxPhy:Long,val rxReal:Long)
