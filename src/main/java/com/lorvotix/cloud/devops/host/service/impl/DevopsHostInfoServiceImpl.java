/*
 * Applies the host rules between the controller and the DAO. It fills defaults for empty
 * connection flags and, on insert, clears the fields that do not fit the chosen protocol. It also
 * stamps ids, status and times. Update, delete, enable and disable each load the stored row first,
 * so an unknown id raises a RECORD_NOT_FOUND ServiceException. Status is forced to enabled on
 * insert and afterwards changes only through enableDevopsHost and disableDevopsHost.
 */
package com.lorvotix.cloud.devops.host.service.impl;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.devops.host.entity.DevopsHostInfo;
import com.lorvotix.cloud.devops.host.enums.GuacamoleProtocolEnum;
import com.lorvotix.cloud.devops.host.enums.HostStatusEnum;
import com.lorvotix.cloud.devops.host.repository.DevopsHostInfoDao;
import com.lorvotix.cloud.devops.host.service.DevopsHostInfoService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * 主机接口
 */
@Service("DevopsHostInfoService")
public class DevopsHostInfoServiceImpl extends BaseServiceImpl<DevopsHostInfo> implements DevopsHostInfoService {

    @Resource(name = "DevopsHostInfoDao")
    private DevopsHostInfoDao devopsHostInfoDao;

    @Override
    public QueryResult<DevopsHostInfo> queryDevopsHostInfoResult(int start, int limit, String protocol, String name, String status) {
        return devopsHostInfoDao.queryDevopsHostInfoResult(start, limit, protocol, name, status);
    }

    @Override
    public void insertDevopsHostInfo(DevopsHostInfo devopsHostInfo) {
        // Order matters: the SSL default runs before the protocol step. For a non-Kubernetes host,
        // useSsl first becomes "false" and is then set to null.
        handleExchangeEncryption(devopsHostInfo);
        handleExchangeCert(devopsHostInfo);
        handleExchangeSsl(devopsHostInfo);
        handleExchangeProtocol(devopsHostInfo);
        // Any id or status sent in the request is overwritten, so each new host gets a fresh
        // IdWorker id and starts enabled.
        devopsHostInfo.setId(IdWorker.getInstance().nextId());
        devopsHostInfo.setStatus(HostStatusEnum.ENABLED.getValue());
        devopsHostInfo.setCreateTime(LocalDateTime.now());
        devopsHostInfoDao.insert(devopsHostInfo);
    }

    @Override
    public void updateDevopsHostInfo(DevopsHostInfo devopsHostInfo) {
        // Unlike insert, protocol-specific fields are not cleared here and are saved as sent. The
        // creation fields and the status (changed only by enable/disable) come from the stored row.
        DevopsHostInfo stored = loadDevopsHostInfo(devopsHostInfo.getId());
        devopsHostInfo.setCreateUser(stored.getCreateUser());
        devopsHostInfo.setCreateTime(stored.getCreateTime());
        devopsHostInfo.setStatus(stored.getStatus());
        // Defaults are applied again on update. Sending an empty useSsl also drops the client
        // certificate and key.
        handleExchangeEncryption(devopsHostInfo);
        handleExchangeSsl(devopsHostInfo);
        handleExchangeCert(devopsHostInfo);
        devopsHostInfo.setModifyTime(LocalDateTime.now());
        devopsHostInfoDao.update(devopsHostInfo);
    }

    @Override
    public void deleteDevopsHostInfo(Long id) {
        // Checks that the row exists before deleting, so an unknown id fails with
        // RECORD_NOT_FOUND.
        loadDevopsHostInfo(id);
        devopsHostInfoDao.delete(DevopsHostInfo.class, id);
    }

    @Override
    public void enableDevopsHost(Long id, Long userId) {
        DevopsHostInfo devopsHostInfo = loadDevopsHostInfo(id);
        // Writes only on a real change, so a repeated enable keeps the earlier modify user and
        // time.
        if (!HostStatusEnum.ENABLED.getValue().equals(devopsHostInfo.getStatus())) {
            devopsHostInfo.setStatus(HostStatusEnum.ENABLED.getValue());
            devopsHostInfo.setModifyUser(userId);
            devopsHostInfo.setModifyTime(LocalDateTime.now());
            devopsHostInfoDao.update(devopsHostInfo);
        }
    }

    @Override
    public void disableDevopsHost(Long id, Long userId) {
        DevopsHostInfo devopsHostInfo = loadDevopsHostInfo(id);
        // A host that is already disabled is left untouched.
        if (!HostStatusEnum.DISABLED.getValue().equals(devopsHostInfo.getStatus())) {
            devopsHostInfo.setStatus(HostStatusEnum.DISABLED.getValue());
            devopsHostInfo.setModifyUser(userId);
            devopsHostInfo.setModifyTime(LocalDateTime.now());
            devopsHostInfoDao.update(devopsHostInfo);
        }
    }

    /**
     * Shared lookup for every method that needs an existing row; it throws rather than returning
     * null.
     */
    private DevopsHostInfo loadDevopsHostInfo(Long hostId) {
        DevopsHostInfo devopsHostInfo = devopsHostInfoDao.findByPk(DevopsHostInfo.class, hostId);
        if (devopsHostInfo == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        return devopsHostInfo;
    }

    private void handleExchangeEncryption(DevopsHostInfo devopsHostInfo) {
        // An empty encryption setting becomes "none".
        if (StringsUtil.isEmpty(devopsHostInfo.getGuacdEncryption())) {
            devopsHostInfo.setGuacdEncryption("none");
        }
    }

    private void handleExchangeCert(DevopsHostInfo devopsHostInfo) {
        // An empty ignoreCert becomes "false".
        if (StringsUtil.isEmpty(devopsHostInfo.getIgnoreCert())) {
            devopsHostInfo.setIgnoreCert("false");
        }
    }

    private void handleExchangeSsl(DevopsHostInfo devopsHostInfo) {
        // An empty useSsl counts as SSL off, so the client certificate and key are cleared along
        // with it.
        if (StringsUtil.isEmpty(devopsHostInfo.getUseSsl())) {
            devopsHostInfo.setUseSsl("false");
            devopsHostInfo.setClientCert(null);
            devopsHostInfo.setClientKey(null);
        }
    }

    private void handleExchangeProtocol(DevopsHostInfo devopsHostInfo) {
        // The constant is on the left, so a null protocol takes the else branch. Kubernetes hosts
        // lose the username and password, and every other protocol loses the TLS and
        // Kubernetes-only fields.
        if (GuacamoleProtocolEnum.KUBERNETES.getValue().equals(devopsHostInfo.getProtocol())) {
            devopsHostInfo.setPassword(null);
            devopsHostInfo.setUsername(null);
        } else {
            devopsHostInfo.setUseSsl(null);
            devopsHostInfo.setCaCert(null);
            devopsHostInfo.setNamespace(null);
            devopsHostInfo.setExecCommand(null);
            devopsHostInfo.setClientCert(null);
            devopsHostInfo.setClientKey(null);
        }
    }
}
