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

	List<DynamicObject> findByIdList(List<Long> personIds, Set<String> props);

	DynamicObject findByIdAndDate(long personId, DateRange dateRange, Set<String> props);

    /**
     * Takes the person id only. The map overload takes a record id for each person entity.
     */
    DynamicObject findById(long personId, Set<String> props);
    /**
     * relateIds:
     *      hrpi_person - 人员id
     *      其他人员实体名 - 该实体的记录id
     * */
    DynamicObject findById(Map<String,Long> relateIds, Set<String> props);

	/**
	 * 税务档案id为key，参数为人员id(personId)、查询期间(dateRange)
	 */
	Map<Long,DynamicObject> findByIdsAndDateRanges(Map<Long,Map<String,Object>> personAndDate, Set<String> props);

	/**
	 * 查询多人员多期间的信息
	 * @param hisIdMap 人员实体名为key，记录id为value
	 */
	Map<String,Map<String,Object>> queryPersonInfosHis(Map<String,Long> hisIdMap, Set<String> props);
}
