-- Database automedoutput (login automed): the relational copy of sensor Sensor1's data that
-- DTCDemoOverlay publishes on the overlay, indexed by time (1..20) and damage (0..9).
create table if not exists databasedataSensor1 (databasedatanumcivilians int4,
    databasedatatime int4 primary key, databasedatanumvehicles int4, databasedatadamage int4);
insert into databasedataSensor1 values (4, 2, 2, 3), (1, 5, 5, 0), (0, 8, 1, 7), (3, 9, 4, 2),
    (2, 12, 3, 5), (6, 17, 0, 9) on conflict do nothing;
