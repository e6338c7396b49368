// Stand-in for the SDK interface that TaxPersonQueryServiceImpl implements.
package kd.sdk.sit.iit.business.tax.person;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TaxPersonQueryService {
    Map<Long, Map<String, Object>> queryPersonInfos(Collection<Long> personIds, Collection<String> selectProperties);

    Map<String, Map<String, Object>> queryPersonInfosHis(List<Map<String, Long>> hisIds, Collection<String> selectProperties);
}
