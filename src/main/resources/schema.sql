create table if not exists transfer_datas (
  id varchar(64) not null primary key comment '主键ID',
  datas_sql text comment 'sql',
  datas_table varchar(255) comment '插入表',
  datas_col text comment '插入表字段',
  create_date datetime(3) default current_timestamp(3) comment '创建时间'
) comment '数据转换表';
