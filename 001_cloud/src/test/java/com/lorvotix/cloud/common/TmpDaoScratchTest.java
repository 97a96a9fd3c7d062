package com.lorvotix.cloud.common;

import com.lorvotix.cloud.ApiTestBase;
import com.lorvotix.cloud.common.entity.AffixUpload;
import com.lorvotix.cloud.common.repository.AffixUploadDao;
import com.lorvotix.cloud.common.service.AffixUploadService;
import com.lorvotix.cloud.common.service.AuditFlowService;
import com.lorvotix.cloud.common.service.AffixInfoService;
import com.lorvotix.cloud.common.service.VerifyTmpService;
import com.lorvotix.cloud.common.entity.VerifyTmp;
import com.lorvotix.cloud.common.entity.VerifyTmpPk;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import jakarta.annotation.Resource;
import java.time.*;

class TmpDaoScratchTest extends ApiTestBase {
    @Resource(name = "AffixUploadDao") AffixUploadDao dao;
    @Resource(name = "AffixUploadService") AffixUploadService svc;
    @Resource(name = "AuditFlowService") AuditFlowService flows;
    @Resource(name = "AffixInfoService") AffixInfoService infos;
    @Resource(name = "VerifyTmpService") VerifyTmpService verify;
    @Autowired JdbcTemplate jdbc;

    @Test
    void all() {
        for (long id : new long[]{77001, 77002, 77003}) {
            AffixUpload a = new AffixUpload();
            a.setId(id); a.setName("n"+id); a.setStatus("0"); a.setOrderNo((int)(id-77000)); a.setCreateTime(LocalDateTime.of(2020,1,(int)(id-77000),12,0));
            svc.insert(a);
        }
        System.out.println("MAX=" + dao.getMaxOrderNoAffixUpload().getId());
        svc.updateAffixStatusByAffixIds("77001,77002", "1");
        System.out.println("ROWS=" + jdbc.queryForList("select id,status,modify_time,remark from affix_upload where id>=77001"));
        svc.updateAffixUploadStatus(77003L, "-1");
        svc.updateAffixUploadStatus(77001L, "0");
        svc.deleteAffixUpload(LocalDate.of(2020,1,1), LocalDate.of(2020,1,2));
        System.out.println("ROWS2=" + jdbc.queryForList("select id,status,modify_time from affix_upload where id>=77001"));
        svc.deleteAffixUpload(null, null);
        flows.insertNewAuditFlow("t", 5L, 1L, "admin", 2L, "P", "c1");
        flows.insertNewAuditFlow("t", 5L, 2L, "x", null, "S", "c2");
        System.out.println("FLOW=" + jdbc.queryForList("select * from audit_flow where source_id=5") + jdbc.queryForList("select * from audit_detail where flow_id in (select id from audit_flow where source_id=5)"));
        flows.deleteAuditFlowBySource("t", 5L);
        System.out.println("FLOW2=" + jdbc.queryForList("select count(*) from audit_flow where source_id=5"));
        System.out.println("INFOS=" + infos.listAffixInfo("", "x", 1L));
        infos.deleteAffixInfo("", "x", 1L);
        verify.updateVerifyTmp(new VerifyTmp("v1","LOGIN","1234",LocalDateTime.now()));
        System.out.println("VT=" + verify.findByPk(new VerifyTmpPk("v1","LOGIN")));
        verify.deleteVerifyTmp(new VerifyTmpPk("v1","LOGIN"));
        System.out.println("VT2=" + verify.findByPk(new VerifyTmpPk("v1","LOGIN")));
        jdbc.update("delete from affix_upload where id>=77001 and id<=77003");
    }
}
