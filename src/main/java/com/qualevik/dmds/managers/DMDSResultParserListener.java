/*
 * Callback interface that delivers a parsed DMDSResult to its receiver.
 */
package com.qualevik.dmds.managers;

import com.qualevik.dmds.models.DMDSResult;

public interface DMDSResultParserListener {
	void parserResult(DMDSResult result);
}
