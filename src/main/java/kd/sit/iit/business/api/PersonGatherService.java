package kd.sit.iit.business.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.api.BizService;
import kd.sit.sitbp.common.model.DateRange;

public interface PersonGatherService extends BizService {

	/**
	 * The name this service reports. Keep it stable for string-based lookups.
	 */
	@Override
	default String name() {
		return "PersonGatherService";
	}

	List<DynamicObject> findByIdList(List<Long> personIdList, Set<String> personData);

	DynamicObject findByIdAndDate(long personId, DateRange dateRange, Set<String> personData);

    /**
     * Takes the person id only. The map overload also carries a version id and an operate start
     * date.
     */
    DynamicObject findById(long personId, Set<String> personData);
    /**
     * param:
     *      person - 人员id
     *      version - 人员版本id
     *      operateStartDate - 操作接略日期
     * */
    DynamicObject findById(Map<String,Long> ptParam, Set<String> personData);

	/**
	 * date_person为key，参数为人员id、版本id、操作结束日期、查询起始日期
	 */
	Map<Long,DynamicObject> findByIdsAndDateRanges(Map<Long,Map<String,Object>> dateParams, Set<String> data);

	/**
	 * 查询多人员多期间的信息
	 * @param dateParams date_person，
	 */
	Map<String,Map<String,Object>> queryPersonInfosHis(Map<String,Long> dateParams, Set<String> data);
}
