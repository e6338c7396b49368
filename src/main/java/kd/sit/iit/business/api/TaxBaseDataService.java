/*
 * Declares the base-data service named TaxBaseDataService. Its one query returns rate tables and
 * their related tables for many countries at once, in a single map.
 */
package kd.sit.iit.business.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.sit.sitbp.common.api.BizService;

public interface TaxBaseDataService extends BizService {
    @Override
    default String name() {
        return "TaxBaseDataService";
    }

    /**
     * 按国家，批量查询税率表及其附表（税率表明细、计算参数、累计预扣、全年一次奖）
     * @param countryIds  国家或地区id集合
     * @param baseDataType  要查询的类型(基础数据表索引值，是非常量，不可做业务判断；可通过BaseTableTypeEnum迭代获得)
     */
    Map<String,Object> findDataByCountry(Collection<Long> countryIds, List<String> baseDataType);
}
