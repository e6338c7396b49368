/*
 * Declares a business service that returns, for a set of country ids and a date, a period record
 * keyed by country id.
 */
package kd.sit.iit.business.api;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.api.BizService;

public interface IitSitBsService extends BizService {

	Map<Long, DynamicObject> matchPeriods(Set<Long> countryIds, Date date);
}
