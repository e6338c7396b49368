package kd.sit.iit.business.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sit.sitbp.common.api.BizService;

public interface IitTaxFileService extends BizService {
    /**
     * The name this service reports. The handler looks services up by such strings, so keep the
     * value unchanged.
     */
    @Override
    default String name() {
        return "iitTaxFileService";
    }

    /**
     * 同步纳税档案数据，syncObj默认为"0"
     */
    default Map<String, Object> synTaxFileData(List<Map<String, Object>> conds, String altId, String isUpdate){
        return synTaxFileData(conds,altId,isUpdate,"0");
    }

    /**
     * Implementations provide only this overload. The three-argument form always passes "0" as
     * syncObj.
     */
    Map<String, Object> synTaxFileData(List<Map<String, Object>> conds, String altId, String isUpdate, String syncObj);

    /**
     * Takes the same conds, altId and isUpdate shape as synTaxFileData, but has no syncObj.
     */
    Map<String, Object> saveTaxFiles(List<Map<String, Object>> conds, String altId, String isUpdate);

    /**
     * 按人员和国家查找纳税档案
     * @param personId 人员id
     * @param countryId 国家id
     * @param propNames 查询字段
     */
    Map<String,Object> findTaxFile(long personId, long countryId, Set<String> propNames,boolean isLatestHis);
    /**
     * @param personId 人员id
     */
    Map<String,Object> findTaxFiles(long personId, List<Long> countryIds, Set<String> propName, boolean isStrictDate,boolean isLatestHis);

    /**
     * Typed overload. The other findPropOfTaxFile takes all of its inputs in one parameter map.
     */
    Map<String,Map<Long,Map<String,Object>>> findPropOfTaxFile(long personId, Map<String, Set<Long>> propIdMap, Map<String, Set<String>> propMap);

    Map<String, Object> matchCalTaxFiles(Map<String, Object> allParam);

    Map<String, Object> findPropOfTaxFile(Map<String, Object> paramMap);

    Map<String, Object> findTaxFilesOfPerson(long personId, long countryId, Set<String> propNames, boolean isTax, Set<Long> taxFileIds);

    Map<String, Object> validateSalaryTaxFileRel(long taxFileId, Map<String, Object> paramMap);

    Map<String, Object> taxFilePreviewFormParameter(long taxFileId, long payrollId, int billStatus, long numberId, String numberMapId);

    /**
     * Takes the same parameters as taxFilePreviewFormParameter; only the method name differs.
     */
    Map<String, Object> taxFilePreviewFormParameterByVid(long taxFileId, long payrollId, int billStatus, long numberId, String numberMapId);
}
