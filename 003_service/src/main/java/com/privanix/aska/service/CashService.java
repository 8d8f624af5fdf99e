/*
 * Declares one operation that records a cash result taken from a CashDto.
 */
package com.privanix.aska.service;

import com.privanix.aska.domain.dto.CashDto;

public interface CashService {

	void setCashResult(CashDto cashDto);

}
