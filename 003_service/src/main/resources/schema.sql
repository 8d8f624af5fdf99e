-- 支付请求
CREATE TABLE IF NOT EXISTS pay_request (
    id int NOT NULL AUTO_INCREMENT,
    order_sn varchar(64),
    order_id varchar(64),
    open_id varchar(64),
    mobile varchar(32),
    item_type int,
    item_id varchar(64),
    item_name varchar(128),
    item_channel varchar(64),
    use_coupon_id varchar(64),
    retail_id varchar(32),
    retail_name varchar(128),
    channel_id int,
    amount int NOT NULL DEFAULT 0,
    pay_amount int NOT NULL DEFAULT 0,
    pay_status int NOT NULL DEFAULT 0,
    transaction_id varchar(64),
    pay_time datetime,
    cansplit int NOT NULL DEFAULT 0,
    client_type varchar(16),
    callback_url varchar(255),
    request_body text,
    response_body text,
    refund_total int NOT NULL DEFAULT 0,
    has_refund int NOT NULL DEFAULT 0,
    create_time datetime DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

-- 退款记录
CREATE TABLE IF NOT EXISTS refund_order (
    id int NOT NULL AUTO_INCREMENT,
    order_sn varchar(64),
    refund_order_sn varchar(96),
    refund_amount int NOT NULL DEFAULT 0,
    message varchar(255),
    create_time datetime,
    modified_time datetime,
    PRIMARY KEY (id)
);

-- 下游通知失败后的重试记录
CREATE TABLE IF NOT EXISTS notify_record (
    id int NOT NULL AUTO_INCREMENT,
    mch_id varchar(32),
    open_id varchar(64),
    order_sn varchar(64),
    total_fee varchar(16),
    notify_url varchar(255),
    notify_times int NOT NULL DEFAULT 0,
    status int NOT NULL DEFAULT 0,
    create_time datetime,
    PRIMARY KEY (id)
);

-- 后台账号
CREATE TABLE IF NOT EXISTS aska_accounts (
    id int NOT NULL AUTO_INCREMENT,
    username varchar(64) NOT NULL UNIQUE,
    pass varchar(64),
    name varchar(64),
    role varchar(16),
    status varchar(16),
    PRIMARY KEY (id)
);

-- 门店
CREATE TABLE IF NOT EXISTS aska_retails (
    id int NOT NULL AUTO_INCREMENT,
    name varchar(128),
    owner_id int,
    account varchar(64),
    account_name varchar(128),
    account_type varchar(16),
    relation varchar(64),
    tripartite varchar(16),
    tripvalue int NOT NULL DEFAULT 0,
    cash_split int NOT NULL DEFAULT 0,
    realtime_split int NOT NULL DEFAULT 0,
    status varchar(16),
    balance int NOT NULL DEFAULT 0,
    split_income int NOT NULL DEFAULT 0,
    accounting_income int NOT NULL DEFAULT 0,
    split_refund int NOT NULL DEFAULT 0,
    accounting_refund int NOT NULL DEFAULT 0,
    cash_out int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
);

-- 渠道
CREATE TABLE IF NOT EXISTS aska_channels (
    id int NOT NULL AUTO_INCREMENT,
    name varchar(128),
    owner_id int,
    account varchar(64),
    account_name varchar(128),
    account_type varchar(16),
    relation varchar(64),
    tripartite varchar(16),
    tripvalue int NOT NULL DEFAULT 0,
    cash_split int NOT NULL DEFAULT 0,
    realtime_split int NOT NULL DEFAULT 0,
    status varchar(16),
    balance int NOT NULL DEFAULT 0,
    split_income int NOT NULL DEFAULT 0,
    accounting_income int NOT NULL DEFAULT 0,
    split_refund int NOT NULL DEFAULT 0,
    accounting_refund int NOT NULL DEFAULT 0,
    cash_out int NOT NULL DEFAULT 0,
    payee_name varchar(64),
    id_card_photo varchar(255),
    bank_card_front varchar(255),
    bank_card_back varchar(255),
    PRIMARY KEY (id)
);

-- 渠道券码
CREATE TABLE IF NOT EXISTS aska_channelcouponnos (
    id int NOT NULL AUTO_INCREMENT,
    channel_id int,
    coupon_no varchar(64) NOT NULL UNIQUE,
    create_time datetime,
    PRIMARY KEY (id)
);

-- 提现申请
CREATE TABLE IF NOT EXISTS aska_cashrequest (
    id int NOT NULL AUTO_INCREMENT,
    partner_id int,
    partner_type varchar(16),
    partner_name varchar(128),
    request_amount int NOT NULL DEFAULT 0,
    amount int NOT NULL DEFAULT 0,
    status varchar(16),
    note varchar(255),
    user_id int,
    user_name varchar(64),
    request_time datetime,
    PRIMARY KEY (id)
);

-- 分账记录, 退款时写一条金额相反的记录
CREATE TABLE IF NOT EXISTS aska_splitrecord (
    id int NOT NULL AUTO_INCREMENT,
    pay_id int,
    pay_amount int NOT NULL DEFAULT 0,
    split_order_id varchar(96),
    record_type int,
    refund_order_id int,
    retail_id int,
    retail_name varchar(128),
    retail_account varchar(64),
    retail_amount varchar(16) NOT NULL DEFAULT '0',
    retail_realtime_amount int NOT NULL DEFAULT 0,
    retail_account_amount int NOT NULL DEFAULT 0,
    retail_splitrule varchar(128),
    channel_id int,
    channel_name varchar(128),
    channel_account varchar(64),
    channel_amount varchar(16) NOT NULL DEFAULT '0',
    channel_realtime_amount int NOT NULL DEFAULT 0,
    channel_account_amount int NOT NULL DEFAULT 0,
    channel_split_rule varchar(128),
    status int NOT NULL DEFAULT 0,
    refund_total int NOT NULL DEFAULT 0,
    has_refund int NOT NULL DEFAULT 0,
    refund_retail int NOT NULL DEFAULT 0,
    refund_channel int NOT NULL DEFAULT 0,
    create_time datetime,
    PRIMARY KEY (id)
);

-- 菜单, 按角色列出
CREATE TABLE IF NOT EXISTS sys_menu (
    menu_id bigint NOT NULL AUTO_INCREMENT,
    parent_id bigint NOT NULL DEFAULT 0,
    name varchar(64),
    english_name varchar(64),
    menu_level int NOT NULL DEFAULT 1,
    type int NOT NULL DEFAULT 1,
    state int NOT NULL DEFAULT 1,
    role varchar(16),
    PRIMARY KEY (menu_id)
);

-- 每日统计(StatJob), target_id 为门店或渠道 id, 平台统计为 0
CREATE TABLE IF NOT EXISTS aska_stat (
    id int NOT NULL AUTO_INCREMENT,
    stat_date date NOT NULL,
    stat_type varchar(64) NOT NULL,
    target_id int NOT NULL DEFAULT 0,
    amount bigint NOT NULL DEFAULT 0,
    create_time datetime DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

-- 首个管理员账号, 密码 admin123 (BCrypt); 以明文种下的旧账号改存 BCrypt
INSERT IGNORE INTO aska_accounts (id, username, pass, name, role, status) VALUES (1, 'admin', '$2a$10$TbY15y6B1h3Q4IHQ0SNa6eO2ykX9aekqQd9rvGCofXat9TIcJsUaS', 'admin', 'admin', 'start');
UPDATE aska_accounts SET pass = '$2a$10$TbY15y6B1h3Q4IHQ0SNa6eO2ykX9aekqQd9rvGCofXat9TIcJsUaS' WHERE id = 1 AND pass = 'admin123';

-- 各角色的顶层菜单, english_name 为后台页面的路径
INSERT IGNORE INTO sys_menu (menu_id, parent_id, name, english_name, menu_level, type, state, role) VALUES
    (1, 0, '账号管理', 'AccountMng', 1, 1, 1, 'admin'),
    (2, 0, '门店管理', 'RetailMng', 1, 1, 1, 'admin'),
    (3, 0, '渠道管理', 'ChannelMng', 1, 1, 1, 'admin'),
    (4, 0, '财务中心', 'Financial', 1, 1, 1, 'admin'),
    (5, 0, '门店中心', 'Retail', 1, 1, 1, 'retail'),
    (6, 0, '渠道中心', 'channel', 1, 1, 1, 'channel');
