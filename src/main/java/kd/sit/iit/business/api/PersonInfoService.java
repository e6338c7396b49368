/*
 * Defines a person-information lookup with one implementation per mode, each resolved through the
 * extension factory in PERSON_SERVICE_MAP. Callers get a service from getPersonService, then read
 * records by id, by filter or by date range.
 */
package kd.sit.iit.business.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extension.ExtensionFactory;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.common.model.DateRange;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 根据类型获取人员信息实体
 */
public interface PersonInfoService {

    ExtensionFactory<PersonInfoService> PERSON_SERVICE_MAP = ExtensionFactory.getExtensionFacotry(PersonInfoService.class);
    /**
     * 获取人员信息
     *
     * @param mode 岗位任职
     */
    static BaseResult<PersonInfoService> getPersonService(String mode) {
        try {
            // Any exception while resolving the mode becomes a failed result naming that mode, so
            // callers check success instead of catching.
            return BaseResult.success(PERSON_SERVICE_MAP.getExtension(mode));
        } catch (Exception e) {
            return BaseResult.fail("PersonInfoService["+mode+"] not supported");
        }
    }

    long getPersonId(DynamicObject personInfo);

    DynamicObject[] queryLatest(List<Long> personIds, Set<String> props);

    DynamicObject[] query(Set<String> props, QFilter filter);

    DynamicObject[] queryByDate(long personId, DateRange dateRange, Set<String> props);

    boolean newerThan(DynamicObject person1, DynamicObject person2);

    HashMap<Long,DynamicObject> queryByDate(Map<Long,Map<String,Object>> personAndDate, Set<String> props);
}
