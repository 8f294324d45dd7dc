-- First state of the Hive stand-in (stubs/hive-jdbc), read at its first connection: -Dhive.standin.state=<this file>
CREATE DATABASE sales LOCATION 'hdfs://localhost:18020/warehouse/sales.db';
CREATE EXTERNAL TABLE sales.customers (
  id int,
  name string)
STORED AS TEXTFILE
LOCATION 'hdfs://localhost:18020/warehouse/sales.db/customers';
CREATE TABLE sales.orders (id int, customer_id int, amount decimal(10,2)) STORED AS ORC LOCATION 'hdfs://localhost:18020/warehouse/sales.db/orders' TBLPROPERTIES ('transactional'='true');
CREATE EXTERNAL TABLE sales.events (
  id int,
  kind string)
PARTITIONED BY (dt string)
STORED AS PARQUET
LOCATION 'hdfs://localhost:18020/warehouse/sales.db/events';
ALTER TABLE sales.events ADD PARTITION (dt='2024-01-01') PARTITION (dt='2024-01-02');
